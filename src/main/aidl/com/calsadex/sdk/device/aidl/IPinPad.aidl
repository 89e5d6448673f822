package com.calsadex.sdk.device.aidl;

import android.os.Bundle;
import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;

/** The PIN pad of the device service. A buffer marked out is filled by the service. */
interface IPinPad {
    int pinpadGetSerialNo(out byte[] buf);
    int open();
    int close();
    int pinpadOpen(IOnPinpadKeyListener l);
    int pinpadDownloadMKey(int ptkId, int masterIndex, in byte[] key, in byte[] checkValue, int mode);
    int pinpadDownloadWKey(int keyType, int masterIndex, int workIndex, in byte[] key, in byte[] checkValue, int mode);
    int pinpadDownloadPTK(int keyId, in byte[] key, in byte[] checkValue, int mode);
    int pinpadDownloadKey(int encId, int keyId, int keyType, in byte[] key, in byte[] checkValue, int mode);
    int pinpadEncryptOrDecrypt(int workId, int algorithm, int mode, in byte[] iv, in byte[] src, out byte[] dst);
    int pinpadMacCalculate(int workId, in byte[] iv, in byte[] src, int macFlag, out byte[] mac, int mode);
    int pinpadShowText(int line, in byte[] text, int voice);
    int pinpadGetPin(int workId, in byte[] cardNo, int timeoutMs, int sound, int pinAlgMode, int mode, IOnPinpadResultListener l);
    int pinpadSpecialPin(int workId, in byte[] cardNo, int timeoutMs, int sound, int pinAlgMode, IOnPinpadResultListener l);
    int pinpadGetOfflinePin(int keyId, int timeout, int voice, IOnPinpadResultListener l);
    int pinpadGetEncOfflinePin(String modulus, String exponent, int timeout, int voice, IOnPinpadResultListener l);
    int pinpadCheckPlainOfflinePin(int timeout, int voice, IOnPinpadResultListener l);
    int pinpadConfirmInput();
    int pinpadCancleInput();
    int setPinLimit(in byte[] limits);
    int isKeyExistBymode(int keyType, int keyId, int mode);
    int pinpadGetKCV(int keyType, int keyId, out byte[] kcv, int mode);
    int pinpadGetKFirst8Bytes(int keyType, int keyId, out byte[] data);
    int pinpadDeleteKey(int keyType, int keyId, int mode);
    int pinpadDeleteMainKey(int keyId, int mode);
    int pinpadFormatKey();
    int pinpadSetPinStyle(in Bundle style);
    int pinpadSetSpecialMode(int type, in byte[] value);
}
