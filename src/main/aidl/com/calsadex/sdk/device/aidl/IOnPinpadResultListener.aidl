package com.calsadex.sdk.device.aidl;

/** The PIN pad service sends the result of a PIN entry through this listener. */
interface IOnPinpadResultListener {
    void onInputResult(int retCode, in byte[] data);
}
