/*
 * Stand-in for the terminal's device service, the app that hosts each device and hands out its
 * binder by device type (IDeviceService). The real service and its devices are not here; this one
 * runs in the test process under Robolectric, for the example and the tests.
 */
package com.calsadex.deviceservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.calsadex.sdk.device.aidl.IDeviceService;
import com.calsadex.sdk.device.impl.DeviceManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class DeviceServiceStub extends IDeviceService.Stub {

	/** The stand-in's device type code of its PIN pad. */
	public static final int PIN_PAD = 2;

	private final Map<Integer, IBinder> devices = new HashMap<>();

	public DeviceServiceStub(PinPadStub pinPad) {
		devices.put(PIN_PAD, pinPad);
	}

	/** Answers DeviceManagerImpl's bind with this service, once the main looper idles. */
	public void install(Application app) {
		Intent intent = new Intent(DeviceManagerImpl.SERVICE_ACTION).setPackage(DeviceManagerImpl.SERVICE_PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(DeviceManagerImpl.SERVICE_PACKAGE, "DeviceService"), this);
	}

	@Override
	public IBinder getDeviceBinder(int type) {
		return devices.get(type);
	}
}
