// Stand-in for Adjust's OAID plugin (an ads identifier service, not rebuilt).
package com.adjust.sdk.oaid;

public interface OnOaidReadListener {
    void onOaidRead(String oaid);

    void onFail(String message);
}
