/*
 * Contract of the PIN pad device. It covers a session (open, close, status), loading keys in a
 * chain (PTK, then a master key under it, then work keys under the master), key queries and
 * removal, data encryption, MACs and PIN entry. A PIN entry starts with calculatePinBlock,
 * calculateSpecialPinBlock or an offline PIN call. It ends with confirmInput or cancleInput, and
 * its result then arrives through OnInputResultListener rather than as a return value. Most other
 * methods return a code or a length.
 */
package com.calsadex.sdk.device.pinpad;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;

/**
 * 密码键盘
 */
public abstract class PinPad extends Device {

	/**
	 * 按键回调接口
	 */
	public interface OnSendKeyListerner {
		/**
		 * @param keyCode 按键值
		 */
		public void onSendKey(int keyCode);
	}

	/**
	 * 密码输入结果回调接口, called on the main thread
	 */
	public interface OnInputResultListener {
		/**
		 * @param retCode 成功返回0，失败返回其他错误码
		 * @param data 密码块
		 */
		public void onInputResult(int retCode, byte[] data);
	}

	/** 打开密码键盘: 成功返回0 */
	public abstract int open();

	/** 打开密码键盘, 按键值送到 listener */
	public abstract int open(OnSendKeyListerner listener);

	/** 关闭密码键盘 */
	public abstract int close();

	/** 设备状态: 240 已打开, 242 已关闭 */
	public abstract int getStatus();

	/** 序列号, null on failure */
	public abstract byte[] getSerialNo();

	public abstract int updatePTK(int keyId, byte[] key, byte[] checkValue, int mode);

	/**
	 * In the tests, encId names the PTK that the new key arrives encrypted under, and keyId names
	 * where it is kept.
	 */
	public abstract int updatePTK(int encId, int keyId, byte[] key, byte[] checkValue, int mode);

	/**
	 * The tests pass this overload a key in clear and expect it kept exactly as given.
	 */
	public abstract int updateMasterKey(int masterIndex, byte[] key, byte[] checkValue);

	public abstract int updateMasterKey(int ptkId, int masterIndex, byte[] key, byte[] checkValue, int mode);

	/**
	 * This overload has no check value, so nothing can confirm the key before it is kept.
	 */
	public abstract int updateUserKey(int masterIndex, int nKeyType, int workId, byte[] keyValue);

	public abstract int updateUserKey(int masterIndex, int nKeyType, int workIndex, byte[] keyValue, byte[] checkValue, int mode);

	/** For key types 0x80 to 0x82 the check value and the IV are sent together. */
	public abstract int updateUserKey(int masterIndex, int nKeyType, int workIndex, byte[] keyValue, byte[] checkValue, byte[] iv, int mode);

	public abstract int updateKey(int keyId, byte[] key, byte[] checkValue, int mode);

	public abstract int isKeyExist(int keyType, int keyId, int mode);

	public abstract byte[] getKCV(int keyType, int keyId, int mode);

	public abstract byte[] getKFirst8Bytes(int keyType, int keyId);

	public abstract int deleteKey(int keyType, int keyId, int mode);

	public abstract int deleteMainKey(int keyId, int mode);

	public abstract int formatKey();

	/** 加密数据: -102 when encryptedData is null */
	public abstract int encryptData(int workId, byte[] srcData, byte[] encryptedData);

	/**
	 * false decrypts; the tests expect the return value to be the length written, 16 for a 16-byte
	 * input.
	 */
	public abstract int encryptData(int workId, boolean isEncrypt, byte[] iv, byte[] srcData, byte[] encryptedData, int mode);

	/**
	 * The tests treat algorithm 0 with an IV as 3DES CBC encryption.
	 */
	public abstract int encryptData(int workId, int algorithm, byte[] iv, byte[] srcData, byte[] encryptedData, int mode);

	public abstract int calculateMac(int workId, byte[] srcData, int nMACFlag, byte[] macData);

	public abstract int calculateMac(int workId, byte[] iv, byte[] srcData, int nMACFlag, byte[] macData, int mode);

	/** 联机密码 */
	public abstract void calculatePinBlock(int workId, byte[] arryASCIICardNumber, int nTimeout_MS, int nFlagSound, OnInputResultListener listener);

	public abstract void calculatePinBlock(int workId, byte[] arryASCIICardNumber, int nTimeout_MS, int nFlagSound, int pinAlgMode, int mode, OnInputResultListener listener);

	public abstract int calculateSpecialPinBlock(int workId, byte[] arryASCIICardNumber, int nTimeout_MS, int nFlagSound, int pinAlgMode, OnInputResultListener listener);

	/**
	 * Ends the entry that is running; the listener later receives the PIN block or an error code.
	 */
	public abstract int confirmInput();

	public abstract int cancleInput();

	/**
	 * Each byte is one allowed PIN length. After {4}, the tests expect a 5-digit entry to fail
	 * with a length error.
	 */
	public abstract int setPinLimit(byte[] limits);

	/** 脱机密码 */
	public abstract int calculateOfflinePin(int keyId, int timeout, boolean voice, OnInputResultListener listener);

	public abstract int calculateOfflinePin(String modulus, String publicExponent, int timeout, boolean voice, OnInputResultListener listener);

	public abstract int checkPlainOfflinePin(int timeout, boolean voice, OnInputResultListener listener);

	public abstract int showText(int nLineIndex, byte[] showText, boolean voiceFlag);

	public abstract int setPinViewStyle(Bundle style);

	public abstract int setSpecialMode(int type, byte value[]);
}
