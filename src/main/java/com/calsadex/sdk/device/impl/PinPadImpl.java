/*
 * Wraps a pin pad service reached over an Android binder. Most methods write a start entry to the
 * apps log, call getPinpad(), forward their arguments to one AIDL call (sometimes filling in fixed
 * values), then log and return the service's code. Each method catches any exception, including
 * one from a proxy that is still null, and turns it into -1, or null for the byte-array getters,
 * or a -1 listener result for the void calculatePinBlock overloads. open() and close() change the
 * inherited mStatus and mbForceClosed fields while holding a lock on this object, and getStatus()
 * reads mStatus under the same lock. PIN entry results come back through an AIDL listener stub and
 * are posted to the main looper before the caller's OnInputResultListener runs.
 */
package com.calsadex.sdk.device.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;
import com.calsadex.sdk.device.aidl.IPinPad;
import com.calsadex.sdk.device.pinpad.PinPad;

public class PinPadImpl extends PinPad 
{
	/**
	 * Log tag passed to SzztDebug.e in every catch block: the simple class name followed by a
	 * fixed suffix.
	 */
	private String TAG = PinPadImpl.class.getSimpleName() + "__SDK:";
	
	/**
	 * Supplies the context, the service binder for a device type, and the apps log that the public
	 * methods write to.
	 */
	private DeviceManagerImpl mDeviceManager;
	private Context mContext;
	/**
	 * Can be null when no binder was available; getPinpad() retries before each call, and if it is
	 * still null the call throws a NullPointerException that the method's catch turns into its
	 * failure value.
	 */
	private IPinPad mIPinPad;//aidl接口，通过此调用服务端方法
	
	/**
	 * 生成 PinPadImpl 
	 * @param holder 调用方法的类
	 * @param deviceType 设备类型
	 */
	public PinPadImpl(DeviceManagerImpl holder, int deviceType)
	{
		mDeviceManager = holder;
		mContext = mDeviceManager.getContext();
		mType = deviceType;
		// IPinPad.Stub.asInterface returns null for a null binder, so construction still succeeds
		// when the service is not bound; mType is set first because getPinpad() needs it to look
		// the binder up again.
		mIPinPad = IPinPad.Stub.asInterface(mDeviceManager.getDeviceBinderByType(deviceType));
	}
	
	/**
	 * 异常情况兼容处理
	 */
	private void getPinpad()
	{
		// Rebinds only when the proxy is null; a proxy that already exists is reused without any
		// further check.
		if (null != mIPinPad) return;
		mIPinPad = IPinPad.Stub.asInterface(mDeviceManager.getDeviceBinderByType(mType));
	}
	
	//---------------------------------公有函数-----------------------------------------------------
	@Override
	public byte[] getSerialNo() 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> getSerialNo start-->");
		byte[] retBuffer = null;
		try
		{
			// The service writes the serial number into this 512-byte buffer and returns its
			// length; a length above 512 makes arraycopy throw, and the method then returns null.
			byte[] buffer = new byte[512];
			getPinpad();
			int nret = mIPinPad.pinpadGetSerialNo(buffer);
			// Only a positive length gives a result: for nret 10 the first 10 bytes are copied
			// into a new array; 0 or a negative code falls through to return null.
			if (nret > 0)
			{
				retBuffer = new byte[nret];
				System.arraycopy(buffer, 0, retBuffer, 0, nret);
				mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> getSerialNo end-->" + new String(retBuffer));
				return retBuffer;
			}
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "getSerialNo failed: " + e.getMessage());
		}
		
		return null;
	}
	
	public int open() 
	{
		int nret = -1;
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> open start-->");
		// The lock covers the status check, the service call and the status update, so concurrent
		// open() and close() calls run one after another; after one successful open, a second
		// caller sees 240 and returns 0 without contacting the service.
		synchronized(this)//按同步块弄了一个
		{
			// 240: 已打开, 241: 暂停
			if( mStatus == 240 || 
					mStatus == 241 )
				return 0;
			try
			{
				getPinpad();
				nret = mIPinPad.open();
				// Only a 0 result marks the pad open and clears the forced-close flag; any other
				// code is returned as it is and leaves mStatus unchanged, so the next open() asks
				// the service again.
				if( nret == 0 )
				{
					mbForceClosed = false;
					mStatus = 240;
				}
				mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> open end-->" + nret);
				return nret;
			}
			catch(Exception e)
			{
				SzztDebug.e(TAG, "open failed: " + e.getMessage());
			}
		}
		// Reached only when the service call throws, because every other path returns inside the
		// block.
		return -1;	
	}

	@Override
	public int close() 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> close start-->");
		int ret = -1;
		synchronized(this)
		{
			try
			{
				// Flag and status are set before the service call, so mStatus is 242 even if the
				// service close fails or throws; 242 is neither 240 nor 241, so a later open()
				// goes to the service again.
				mbForceClosed = true;//正常手动关闭
				mStatus = 242;
				getPinpad();
				ret = mIPinPad.close();
				mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> close end-->" + ret);
			}
			catch(Exception e)
			{
				SzztDebug.e(TAG, "close failed: " + e.getMessage());
				ret = -1;//异常了，返回异常对应码
			}
		}
		return ret;
	}

	@Override
	public int open(final OnSendKeyListerner listener) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> open start-->");
		try
		{
			getPinpad();
			// This overload takes no lock and leaves mStatus and mbForceClosed unchanged; its
			// result is whatever pinpadOpen returns.
			int nret = mIPinPad.pinpadOpen(new IOnPinpadKeyListener.Stub()
			{
				@Override
				public void onSendKey(int keyCode) throws RemoteException 
				{
					// Key codes go straight to the listener on whatever thread delivers the AIDL
					// callback, not through the main-looper handler used for PIN results; a null
					// listener simply drops them.
					if( listener != null )
							listener.onSendKey(keyCode);
				}
			});
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> open end-->" + nret);
			return nret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "open failed: " + e.getMessage());
			e.printStackTrace();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> open end-->" + -1);
			return -1;
		}
	}

	@Override
	public int updateUserKey(int masterIndex, int nKeyType, int workId,byte[] keyValue) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateUserKey start-->");
		try
		{
			getPinpad();
			// Sends a null check value and mode 1; in the AIDL call the key type comes before the
			// master index.
			int ret =  mIPinPad.pinpadDownloadWKey(nKeyType, masterIndex,workId, keyValue, null, 1);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateUserKey end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "updateUserKey failed: " + e.getMessage());
			e.printStackTrace();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateUserKey end-->" + -1);
			return -1;
		}
	}

	@Override
	public int updateUserKey(int masterIndex, int nKeyType, int workIndex,
			byte[] keyValue, byte[] checkValue, int mode) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateUserKey start-->");
		try
		{
			getPinpad();
			// Same call as the four-argument overload, with the caller's check value and mode
			// instead of null and 1.
			int ret =  mIPinPad.pinpadDownloadWKey(nKeyType, masterIndex, workIndex,  keyValue, checkValue, mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateUserKey end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "updateUserKey failed: " + e.getMessage());
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateUserKey end-->" + -1);
			return -1;
		}
	}

	@Override
	public int updateMasterKey(int ptkId, int masterIndex, byte[] key, byte[] checkValue,
			int mode) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateMasterKey start-->");
		try
		{
			getPinpad();
			int ret =  mIPinPad.pinpadDownloadMKey(ptkId, masterIndex, key, checkValue, mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateMasterKey end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "updateMasterKey failed: " + e.getMessage());
			e.printStackTrace();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateMasterKey end-->" + -1);
			return -1;
		}
	}

	@Override
	public int updateMasterKey(int masterIndex, byte[] key, byte[] checkValue) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateMasterKey start-->");
		try
		{
			getPinpad();
			// Fixes -1 as the first argument and mode 1, the two values the five-argument overload
			// takes from its caller.
			int ret =  mIPinPad.pinpadDownloadMKey(-1, masterIndex, key, checkValue, 1);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateMasterKey end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "updateMasterKey failed: " + e.getMessage());
			e.printStackTrace();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateMasterKey end-->" + -1);
			return -1;
		}
	}

	@Override
	public int encryptData(int workId, byte[] srcData, byte[] encryptedData) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> encryptData start-->");
		try
		{
			// A null output buffer returns -102 before the service is called and without an end
			// log entry.
			if (encryptedData == null)
				return -102;
			getPinpad();
			// Passes 0 in the second argument, the same value the boolean overload sends when
			// isEncrypt is true, with no IV and mode 1.
			int ret =  mIPinPad.pinpadEncryptOrDecrypt(workId, 0, 1, null, srcData, encryptedData);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> encryptData end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "encryptData failed: " + e.getMessage());
			e.printStackTrace();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> encryptData end-->" + -1);
			return -1;
		}
	}
	@Override
	public int encryptData(int workId, boolean isEncrypt, byte[] iv,byte[] srcData, byte[] encryptedData, int mode)//有 IV mode 类型
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->encryptData start-->");
		try
		{
			getPinpad();
			// isEncrypt becomes 0 for true and 1 for false, in the same argument that the
			// algorithm overload fills from its algorithm parameter.
			int ret = mIPinPad.pinpadEncryptOrDecrypt(workId, (isEncrypt?0:1), mode, iv, srcData, encryptedData);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->encryptData end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "encryptData failed: " + e.getMessage());
			e.printStackTrace();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->encryptData end-->" + -1);
			return -1;
		}
	}

	@Override
	public int calculateMac(int workId, byte[] srcData, 
			int nMACFlag, byte[] macData)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateMac start-->");
		try
		{
			getPinpad();
			// Null IV and mode 1, so this matches the six-argument overload called with those
			// values.
			int ret =  mIPinPad.pinpadMacCalculate(workId, null, srcData, nMACFlag, macData, 1);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateMac end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "calculateMac failed: " + e.getMessage());
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateMac end-->" + -1);
			return -1;
		}
	}
	@Override
	public int calculateMac(int workId, byte[] iv,byte[] srcData, int nMACFlag, byte[] macData, int mode)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateMac start-->");
		try
		{
			getPinpad();
			int ret =  mIPinPad.pinpadMacCalculate(workId, iv, srcData, nMACFlag, macData, mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateMac end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "calculateMac failed: " + e.getMessage());
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateMac end-->" + -1);
			return -1;
		}
	}


	@Override
	public int showText(int nLineIndex, byte[] showText, boolean voiceFlag) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->showText start-->");
		try
		{
			getPinpad();
			// voiceFlag is sent as 1 or 0; if the call throws, no end entry is logged and -1 is
			// returned.
			int ret =  mIPinPad.pinpadShowText(nLineIndex, showText, (voiceFlag?1:0));
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->showText end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "showText failed: " + e.getMessage());
			return -1;
		}
	}

	@Override
	public void calculatePinBlock(int workId,byte[] arryASCIICardNumber,
										int nTimeout_MS, 
										int nFlagSound,
										final OnInputResultListener listener) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculatePinBlock start-->");
		try
		{	
			getPinpad();
			
			// The fixed 2 and 1 fill the pinAlgMode and mode arguments, so this matches the
			// seven-argument overload called with 2 and 1. The service's return value is not read,
			// so the outcome reaches the caller only through listener.
			mIPinPad.pinpadGetPin(workId, arryASCIICardNumber, nTimeout_MS, nFlagSound, 2, 1, new IOnPinpadResultListener.Stub()
			{
				@Override
				public void onInputResult(final int retCode, final byte[] data) throws RemoteException 
				{
					// Posting to the main-looper handler makes listener run on the main thread;
					// listener must be non-null, because run() calls it without checking.
					handler.post(new Runnable()
					{
						public void run()
						{
							listener.onInputResult(retCode, data);
						}
					});
				}
			});
		}
		catch(Exception e)
		{
			// calculatePinBlock returns nothing. If the service call throws, the error is logged
			// and the listener gets -1 on the main looper, as a result from the service would.
			SzztDebug.e(TAG, "calculatePinBlock failed: " + e.getMessage());
			handler.post(new Runnable()
			{
				public void run()
				{
					listener.onInputResult(-1, null);
				}
			});
		}
		// Logged once the request has been handed to the service, not when the listener has been
		// called.
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculatePinBlock end-->");
	}

	@Override
	public int confirmInput() 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->confirmInput start-->");
		try
		{
			getPinpad();
			int ret =  mIPinPad.pinpadConfirmInput();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->confirmInput end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "confirmInput failed: " + e.getMessage());
			return -1;
		}
	}

	@Override
	public int calculateOfflinePin(int keyId, int timeout, boolean voice, final OnInputResultListener listener)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateOfflinePin start-->");
		int ret = -1;
		try
		{
			int voiceFlag = voice ? 1 : 0;
			getPinpad();
			
			// Returns the service's immediate code, while the entered PIN result arrives later
			// through listener on the main thread.
			ret = mIPinPad.pinpadGetOfflinePin(keyId, timeout, voiceFlag, new IOnPinpadResultListener.Stub() 
			{
				@Override
				public void onInputResult(final int retCode, final byte[] data) throws RemoteException 
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							listener.onInputResult(retCode, data);
						}
					});
				}
			});
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateOfflinePin end-->" + ret);
			return ret;
		} catch (Exception e)
		{
			SzztDebug.e(TAG, "calculateOfflinePin failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int isKeyExist(int keyType, int keyId, int mode)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->isKeyExist start-->");
		int ret = -1;
		try
		{
			getPinpad();
			// ret stays -1 if the call throws, and the end entry is logged on both paths.
			ret =  mIPinPad.isKeyExistBymode(keyType,keyId,mode);
		} catch (Exception e)
		{
			SzztDebug.e(TAG, "isKeyExist failed: " + e.getMessage());
			e.printStackTrace();
		}
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->isKeyExist end-->" + ret);
		return ret;
	}

	@Override
	public int setPinLimit(byte[] limits)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->setPinLimit start-->");
		int ret = -1;
		try
		{
			getPinpad();
			// limits is passed to the service as given, and the same -1 fallback and end logging
			// apply as in isKeyExist.
			ret =  mIPinPad.setPinLimit(limits);
		} catch (Exception e)
		{
			SzztDebug.e(TAG, "setPinLimit failed: " + e.getMessage());
			e.printStackTrace();
		}
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->setPinLimit end-->" + ret);
		return ret;
	}

	@Override
	public int cancleInput() {
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->cancleInput start-->");
		try
		{
			getPinpad();
			// On an exception this returns -1 without writing an end entry.
			int ret =  mIPinPad.pinpadCancleInput();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->cancleInput end-->" + ret);
			return ret;
		} catch (Exception e)
		{
			SzztDebug.e(TAG, "cancleInput failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int updatePTK(int keyId, byte[] key, byte[] checkValue, int mode)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->updatePTK start-->");
		try
		{
			getPinpad();
			int ret =  mIPinPad.pinpadDownloadPTK(keyId, key, checkValue,mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->updatePTK end-->" + ret);
			return ret;
		} catch (Exception e)
		{
			SzztDebug.e(TAG, "updatePTK failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}
	
	//-----------------------------------函数辅助-----------------------------------------------
	private  Handler  handler = new Handler(Looper.getMainLooper());

	@Override
	public int getStatus(){
		// This log entry reads mStatus before the lock is taken, so it can differ from the
		// returned value if open() or close() runs in between.
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> close start-->"+mStatus);
		synchronized(this)//同步读取状态
		{
			// Reading under the same lock as open() and close() returns the value last written
			// there.
			return mStatus;
		}
	}



	
	//------------------------------------函数覆盖---------------------------------------------------
	@Override
	public void calculatePinBlock(int workId, byte[] arryASCIICardNumber,
			int nTimeout_MS,int nFlagSound, int pinAlgMode, int mode,
			final OnInputResultListener listener)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculatePinBlock start-->");
		try
		{	
			getPinpad();
			// Same flow as the five-argument overload, except that the caller chooses pinAlgMode
			// and mode.
			mIPinPad.pinpadGetPin(workId, arryASCIICardNumber, nTimeout_MS, nFlagSound,pinAlgMode, mode, new IOnPinpadResultListener.Stub()
			{
				@Override
				public void onInputResult(final int retCode, final byte[] data) throws RemoteException 
				{
					
					handler.post(new Runnable()
					{
						public void run()
						{
							listener.onInputResult(retCode, data);
						}
					});
				}
			});

		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "calculatePinBlock failed: " + e.getMessage());
			// As in the other overload, a thrown service call becomes a -1 result with null data,
			// delivered on the main thread.
			handler.post(new Runnable()
			{
				public void run()
				{
					listener.onInputResult(-1, null);
				}
			});
		}
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculatePinBlock end-->");
	}

	@Override
	public byte[] getKCV(int keyType, int keyId, int mode)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->getKCV start-->");
		try
		{
			// The service fills this 16-byte buffer and returns the length: for ret 4 a 4-byte
			// array is returned, 0 or less gives null, and a value above 16 makes arraycopy throw,
			// which also ends in null.
			byte[] buffer = new byte[16];
			getPinpad();
			int ret =  mIPinPad.pinpadGetKCV(keyType,keyId,buffer,mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->getKCV end-->" + ret);
			if (0>=ret)
			{
				return null;
			}
			//按返回长度截取
			byte[] retBuffer = new byte[ret];
			System.arraycopy(buffer,0,retBuffer,0,ret);
			return  retBuffer;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "getKCV failed: " + e.getMessage());
			e.printStackTrace();
		}
		return  null;
	}

	@Override
	public byte[] getKFirst8Bytes(int keyType, int keyId)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->getKFirst8Bytes start-->");
		try
		{
			// Same length handling with an 8-byte buffer, so only ret values from 1 to 8 produce
			// an array.
			byte[] buffer = new byte[8];
			getPinpad();

			int ret =  mIPinPad.pinpadGetKFirst8Bytes(keyType,keyId,buffer);

			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->getKFirst8Bytes end-->" + ret);
			if (0>=ret)
			{
				return null;
			}
			//按返回长度截取
			byte[] retBuffer = new byte[ret];
			System.arraycopy(buffer,0,retBuffer,0,ret);
			return  retBuffer;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "getKFirst8Bytes failed: " + e.getMessage());
			e.printStackTrace();
		}
		return  null;
	}

	@Override
	public int setPinViewStyle(Bundle style)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->setPinViewStyle start-->");
		try
		{
			getPinpad();
				// The Bundle is sent across the AIDL call exactly as the caller built it.
				int ret =  mIPinPad.pinpadSetPinStyle(style);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->setPinViewStyle end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "setPinViewStyle failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int encryptData(int workId, int algorithm,byte[] iv, byte[] srcData,byte[] encryptedData, int mode) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->encryptData start-->");
		try {
			getPinpad();
			// algorithm goes into the argument that the other encryptData overloads fill with 0 or
			// 1.
			int ret = mIPinPad.pinpadEncryptOrDecrypt(workId, algorithm, mode, iv, srcData, encryptedData);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->encryptData end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "encryptData failed: " + e.getMessage());
			e.printStackTrace();
		}
		return  -1;
	}

	@Override
	public int deleteMainKey(int keyId, int mode) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->deleteMainKey start-->");
		try {
			getPinpad();
			int ret = mIPinPad.pinpadDeleteMainKey(keyId, mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->deleteMainKey end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "deleteMainKey failed: " + e.getMessage());
			e.printStackTrace();
		}
		return  -1;
	}

	@Override
	public int formatKey()
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->formatKey start-->");
		try {
			getPinpad();
			int ret = mIPinPad.pinpadFormatKey();
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->formatKey end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "formatKey failed: " + e.getMessage());
			e.printStackTrace();
		}
		return  -1;
	}

	@Override
	public int calculateOfflinePin(String modulus, String publicExponent,final int timeout, boolean voice, final OnInputResultListener listener)  
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateOfflinePin start-->");
		try {
			int voiceFlag = voice?1:0;
			getPinpad();
			// modulus and publicExponent are passed on as strings; ret is the immediate code, and
			// the entry result reaches listener later on the main thread.
			int ret = mIPinPad.pinpadGetEncOfflinePin(modulus, publicExponent, timeout, voiceFlag, new IOnPinpadResultListener.Stub() {
				@Override
				public void onInputResult(final int retCode, final byte[] data) throws RemoteException {
					handler.post(new Runnable()
					{
						public void run()
						{
							listener.onInputResult(retCode, data);
						}
					});
				}
			});
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateOfflinePin end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "calculateOfflinePin failed: " + e.getMessage());
			e.printStackTrace();
		}
		return  -1;
	}

	@Override
	public int checkPlainOfflinePin(final int timeout, boolean voice, final OnInputResultListener listener)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->checkPlainOfflinePinn start-->");
		try {
			int voiceFlag = voice?1:0;
			getPinpad();
			// Same callback pattern without any key inputs: only the timeout and voice flag go to
			// the service.
			int ret = mIPinPad.pinpadCheckPlainOfflinePin(timeout, voiceFlag, new IOnPinpadResultListener.Stub() {
				@Override
				public void onInputResult(final int retCode, final byte[] data) throws RemoteException {
					handler.post(new Runnable()
					{
						public void run()
						{
							listener.onInputResult(retCode, data);
						}
					});
				}
			});
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->checkPlainOfflinePinn end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "checkPlainOfflinePin failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}


	@Override
	public int calculateSpecialPinBlock(int workId, byte[] arryASCIICardNumber,
			int nTimeout_MS, int nFlagSound, int pinAlgMode, final OnInputResultListener listener) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateSpecialPinBlock start-->");
		try {
			getPinpad();
			// The return value of pinpadSpecialPin is returned to the caller, whereas
			// calculatePinBlock ignores the return of pinpadGetPin.
			int ret = mIPinPad.pinpadSpecialPin(workId, arryASCIICardNumber, nTimeout_MS, nFlagSound, pinAlgMode, new IOnPinpadResultListener.Stub() {
				@Override
				public void onInputResult(final int retCode, final byte[] data) throws RemoteException {
					handler.post(new Runnable()
					{
						public void run()
						{
							listener.onInputResult(retCode, data);
						}
					});
				}
			});
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->calculateSpecialPinBlock end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "calculateSpecialPinBlock failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int updatePTK(int encId, int keyId, byte[] key, byte[] checkValue, int mode) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->updatePTK start-->");
		try
		{
			getPinpad();
			// The third argument is fixed at 6; encId, keyId, key, check value and mode come from
			// the caller.
			int ret =  mIPinPad.pinpadDownloadKey(encId, keyId, 6, key, checkValue, mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->updatePTK end-->" + ret);
			return ret;
		}catch(Exception e){
			SzztDebug.e(TAG, "updatePTK failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int updateKey(int keyId, byte[] key, byte[] checkValue, int mode)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->updateKey start-->");
		try
		{
			getPinpad();
			// Key type 0 and master index -1 are fixed; only keyId, key, check value and mode come
			// from the caller.
			int ret =  mIPinPad.pinpadDownloadWKey(0,-1, keyId, key, checkValue, mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->updateKey end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "updateKey failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int deleteKey(int keyType,int keyId, int mode) 
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->deleteKey start-->");
		try {
			getPinpad();
			int ret = mIPinPad.pinpadDeleteKey(keyType,keyId, mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "-->deleteKey end-->" + ret);
			return ret;
		}catch (Exception e){
			SzztDebug.e(TAG, "deleteKey failed: " + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	@Override
    public int setSpecialMode(int type, byte value[])
    {
	mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> setSpecialMode start-->");
	try
	{
		getPinpad();
	    // value is passed on as given, and the result is the service's code or -1 on an exception.
	    int ret =  mIPinPad.pinpadSetSpecialMode(type, value);
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> setSpecialMode end-->" + ret);
	    return ret;
	}
	catch(Exception e)
	{
	    SzztDebug.e(TAG, "setSpecialMode failed: " + e.getMessage());
		e.printStackTrace();
	}
	return -1;
    }

	
	@Override
	public int updateUserKey(int masterIndex, int nKeyType, int workIndex, byte[] keyValue, byte[] checkValue, byte[] iv, int mode)
	{
		mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateUserKey start-->");
		try
		{
			byte[] newCheckValue = checkValue;
			// Only these three key types get a rebuilt check value; every other type sends
			// checkValue unchanged and does not send iv.
			if(nKeyType==0x81 || nKeyType==0x82 || nKeyType==0x80)//校验值前8字节 + IV 后8字节
			{
				// Every byte starts at zero and each part is cut to 8 bytes: a 4-byte check value
				// with an 8-byte IV gives bytes 0–3 from the check value, 4–7 zero and 8–15 from
				// the IV, and a null part leaves its half as zeros.
				newCheckValue = new byte[16];
				if(checkValue!=null)
					System.arraycopy(checkValue, 0, newCheckValue, 0, ((checkValue.length>8)?8:checkValue.length));
				if(iv!=null)
					System.arraycopy(iv, 0, newCheckValue, 8, ((iv.length>8)?8:iv.length));
			}
			getPinpad();
			int ret =  mIPinPad.pinpadDownloadWKey(nKeyType, masterIndex, workIndex,  keyValue, newCheckValue, mode);
			mDeviceManager.writeAppsLog(mContext.getPackageName(), "--> updateUserKey end-->" + ret);
			return ret;
		}
		catch(Exception e)
		{
			SzztDebug.e(TAG, "updateUserKey failed: " + e.getMessage());
			// On an exception this returns -1 without writing an end entry.
			return -1;
		}
	}
}
