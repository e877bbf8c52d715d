// Stand-in for the AppMetrica analytics SDK (an analytics service, not rebuilt): events go nowhere.
package com.yandex.metrica;

public final class YandexMetrica {
    public static void reportEvent(String eventName) {
    }
}
