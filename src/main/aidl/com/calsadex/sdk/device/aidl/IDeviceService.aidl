package com.calsadex.sdk.device.aidl;

/** The terminal's device service: hands out the binder of each device by its type. */
interface IDeviceService {
    IBinder getDeviceBinder(int type);
}
