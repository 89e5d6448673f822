package com.calsadex.sdk.device.aidl;

/** The PIN pad service sends each key pressed on the pad through this listener. */
interface IOnPinpadKeyListener {
    void onSendKey(int keyCode);
}
