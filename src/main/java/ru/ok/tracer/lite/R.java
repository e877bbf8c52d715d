package ru.ok.tracer.lite;

/**
 * Идентификаторы сырых ресурсов библиотеки {@code tracer-lite}.
 */
public final class R {
    private R() {
    }

    public static final class raw {
        public static final int rootca_ssl_rsa2022 = 2131755014;
        public static final int ru_ok_tracer_keep = 2131755015;

        private raw() {
        }
    }
}
