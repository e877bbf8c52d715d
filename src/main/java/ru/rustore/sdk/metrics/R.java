package ru.rustore.sdk.metrics;

/**
 * Идентификаторы сырых ресурсов (сертификатов) пакета {@code ru.rustore.sdk.metrics}.
 */
public final class R {
    private R() {
    }

    public static final class raw {
        public static final int ministry_of_digital_root = 2131755012;
        public static final int ministry_of_digital_sub_2024 = 2131755013;

        private raw() {
        }
    }
}
