/*
 * Binds, from its constructor, to the device service named by an explicit action and package. It
 * keeps the service interface that the connection callbacks set or clear. getDeviceBinderByType
 * hands each device's binder out from that interface, giving null until a connection arrives.
 */
package com.calsadex.sdk.device.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.aidl.IDeviceService;

/**
 * The SDK's link to the terminal's device service. It binds to the service when it is made and
 * asks it for the binder of each device.
 */
public class DeviceManagerImpl
{
	/** The action and package of the device service's Intent. */
	public static final String SERVICE_ACTION = "com.calsadex.sdk.device.DEVICE_SERVICE";
	public static final String SERVICE_PACKAGE = "com.calsadex.deviceservice";

	private String TAG = DeviceManagerImpl.class.getSimpleName() + "__SDK:";

	private Context mContext;
	/**
	 * It is volatile so that a reader on any thread sees the value the connection callbacks last
	 * wrote.
	 */
	private volatile IDeviceService mService;//服务端接口，连接后才有

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IDeviceService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// After a disconnect, every lookup returns null until onServiceConnected runs again.
			mService = null;
		}
	};

	public DeviceManagerImpl(Context context)
	{
		mContext = context;
		Intent intent = new Intent(SERVICE_ACTION);
		// setPackage makes the Intent explicit, which bindService requires on current Android
		// versions.
		intent.setPackage(SERVICE_PACKAGE);
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public Context getContext()
	{
		return mContext;
	}

	/**
	 * The binder of the device of this type, or null while the service is not connected.
	 */
	public IBinder getDeviceBinderByType(int type)
	{
		// The field is read once, so the null check and the call use the same reference even if a
		// disconnect clears the field between them.
		IDeviceService service = mService;
		if (service == null) return null;
		try
		{
			return service.getDeviceBinder(type);
		}
		catch (RemoteException e)
		{
			SzztDebug.e(TAG, "getDeviceBinderByType failed: " + e.getMessage());
			return null;
		}
	}

	public void writeAppsLog(String packageName, String msg)
	{
		Log.i(packageName, msg);
	}
}
