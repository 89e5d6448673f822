/*
 * Stand-in for the PIN pad of the terminal's device service (IPinPad). No PIN pad is here: this
 * one keeps its keys in memory, computes each answer with javax.crypto, and takes a PIN through
 * type(), as a person's fingers would on the pad. Its key type codes and error codes are its own.
 */
package com.calsadex.deviceservice;

import android.os.Bundle;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;
import com.calsadex.sdk.device.aidl.IPinPad;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PinPadStub extends IPinPad.Stub {

	/** Key types: work keys for PIN, MAC and data (0x80 | type: with an IV), master keys, PTKs. */
	public static final int PIN_KEY = 0, MAC_KEY = 1, DATA_KEY = 2, MASTER_KEY = 5, PTK = 6;

	public static final int ERR_NO_KEY = -2, ERR_CHECK_VALUE = -3, ERR_CANCELLED = -4,
			ERR_PIN_LENGTH = -5, ERR_NO_INPUT = -6, ERR_CRYPTO = -7;

	private static final byte[] SERIAL_NO = "CSX-PINPAD-STANDIN".getBytes(StandardCharsets.US_ASCII);

	/** What the pad was told to show and keep. */
	public final Map<Integer, byte[]> text = new HashMap<>();
	public final Map<Integer, byte[]> specialModes = new HashMap<>();
	public Bundle pinStyle;

	private static class Key {
		final byte[] value, iv;

		Key(byte[] value, byte[] iv) {
			this.value = value;
			this.iv = iv;
		}
	}

	/** The PIN block that an entry gives for the PIN typed. */
	private interface PinBlock {
		byte[] make(String pin) throws GeneralSecurityException;
	}

	private final Map<String, Key> keys = new HashMap<>();
	private IOnPinpadKeyListener keyListener;
	private IOnPinpadResultListener pinListener;
	private PinBlock pinBlock;
	private final StringBuilder typed = new StringBuilder();
	private byte[] pinLimits = {4, 5, 6, 7, 8, 9, 10, 11, 12};

	/** A person types these keys on the pad. */
	public void type(String digits) throws RemoteException {
		for (char c : digits.toCharArray()) {
			if (pinListener != null) typed.append(c);
			if (keyListener != null) keyListener.onSendKey(c);
		}
	}

	private static String slot(int keyType, int index) {
		return (keyType & 0x7F) + ":" + index;
	}

	/**
	 * 3DES of the zero-padded data, ECB without an IV, else CBC; a key of 8, 16 or 24 bytes. The
	 * example encrypts the keys that it loads with it, as a key host would.
	 */
	public static byte[] des(byte[] key, int mode, byte[] iv, byte[] data) throws GeneralSecurityException {
		byte[] key24 = new byte[24];
		for (int i = 0; i < 24; i++) key24[i] = key[i % key.length];
		Cipher cipher = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
		SecretKeySpec secret = new SecretKeySpec(key24, "DESede");
		if (iv == null) cipher.init(mode, secret);
		else cipher.init(mode, secret, new IvParameterSpec(iv));
		return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
	}

	private static byte[] kcv(byte[] key) throws GeneralSecurityException {
		return des(key, Cipher.ENCRYPT_MODE, null, new byte[8]);
	}

	/**
	 * Keeps a key, decrypted under its parent unless the parent index is below 0. For types 0x80
	 * to 0x82 a 16-byte check value holds the check value, then the key's IV. The check value is
	 * compared with the KCV as far as it goes, its trailing zero bytes left out.
	 */
	private int load(int keyType, int index, int parentType, int parentIndex, byte[] key, byte[] checkValue) {
		try {
			byte[] value = key, check = checkValue, iv = null;
			if (parentIndex >= 0) {
				Key parent = keys.get(slot(parentType, parentIndex));
				if (parent == null) return ERR_NO_KEY;
				value = des(parent.value, Cipher.DECRYPT_MODE, null, key);
			}
			if (keyType >= 0x80 && keyType <= 0x82 && check != null && check.length == 16) {
				iv = Arrays.copyOfRange(check, 8, 16);
				check = Arrays.copyOf(check, 8);
			}
			if (check != null) {
				int n = Math.min(check.length, 8);
				while (n > 0 && check[n - 1] == 0) n--;
				if (!Arrays.equals(Arrays.copyOf(kcv(value), n), Arrays.copyOf(check, n))) return ERR_CHECK_VALUE;
			}
			keys.put(slot(keyType, index), new Key(value, iv));
			return 0;
		} catch (GeneralSecurityException | RuntimeException e) {
			return ERR_CRYPTO;
		}
	}

	@Override
	public int pinpadGetSerialNo(byte[] buf) {
		System.arraycopy(SERIAL_NO, 0, buf, 0, SERIAL_NO.length);
		return SERIAL_NO.length;
	}

	@Override
	public int open() {
		return 0;
	}

	@Override
	public int close() {
		keyListener = null;
		return 0;
	}

	@Override
	public int pinpadOpen(IOnPinpadKeyListener l) {
		keyListener = l;
		return 0;
	}

	@Override
	public int pinpadDownloadMKey(int ptkId, int masterIndex, byte[] key, byte[] checkValue, int mode) {
		return load(MASTER_KEY, masterIndex, PTK, ptkId, key, checkValue);
	}

	@Override
	public int pinpadDownloadWKey(int keyType, int masterIndex, int workIndex, byte[] key, byte[] checkValue, int mode) {
		return load(keyType, workIndex, MASTER_KEY, masterIndex, key, checkValue);
	}

	@Override
	public int pinpadDownloadPTK(int keyId, byte[] key, byte[] checkValue, int mode) {
		return load(PTK, keyId, PTK, -1, key, checkValue);
	}

	@Override
	public int pinpadDownloadKey(int encId, int keyId, int keyType, byte[] key, byte[] checkValue, int mode) {
		return load(keyType, keyId, PTK, encId, key, checkValue);
	}

	/** 0 encrypts, any other algorithm decrypts; without an IV the key's own, else ECB. Gives the length. */
	@Override
	public int pinpadEncryptOrDecrypt(int workId, int algorithm, int mode, byte[] iv, byte[] src, byte[] dst) {
		Key key = keys.get(slot(DATA_KEY, workId));
		if (key == null) return ERR_NO_KEY;
		try {
			byte[] out = des(key.value, algorithm == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					iv != null ? iv : key.iv, src);
			System.arraycopy(out, 0, dst, 0, out.length);
			return out.length;
		} catch (GeneralSecurityException | RuntimeException e) {
			return ERR_CRYPTO;
		}
	}

	/** 3DES CBC-MAC of the zero-padded data: the last block. Gives its length. */
	@Override
	public int pinpadMacCalculate(int workId, byte[] iv, byte[] src, int macFlag, byte[] mac, int mode) {
		Key key = keys.get(slot(MAC_KEY, workId));
		if (key == null) return ERR_NO_KEY;
		try {
			byte[] out = des(key.value, Cipher.ENCRYPT_MODE, iv != null ? iv : key.iv != null ? key.iv : new byte[8], src);
			System.arraycopy(out, out.length - 8, mac, 0, 8);
			return 8;
		} catch (GeneralSecurityException | RuntimeException e) {
			return ERR_CRYPTO;
		}
	}

	@Override
	public int pinpadShowText(int line, byte[] text, int voice) {
		this.text.put(line, text);
		return 0;
	}

	/** PIN digits in an ISO 9564 PIN field of this format: format, length, digits, F padding. */
	private static byte[] pinField(int format, String pin) {
		return HexFormat.of().parseHex((Integer.toHexString(format) + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
	}

	private int startPin(IOnPinpadResultListener l, PinBlock block) {
		pinListener = l;
		pinBlock = block;
		typed.setLength(0);
		return 0;
	}

	/** Online PIN: ISO 9564 format 0 block, the PIN field XOR the PAN field, under the PIN key. */
	@Override
	public int pinpadGetPin(int workId, byte[] cardNo, int timeoutMs, int sound, int pinAlgMode, int mode, IOnPinpadResultListener l) {
		Key key = keys.get(slot(PIN_KEY, workId));
		if (key == null) return ERR_NO_KEY;
		String pan = "000000000000" + new String(cardNo, StandardCharsets.US_ASCII);
		byte[] panField = HexFormat.of().parseHex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		return startPin(l, pin -> {
			byte[] block = pinField(0, pin);
			for (int i = 0; i < 8; i++) block[i] ^= panField[i];
			return des(key.value, Cipher.ENCRYPT_MODE, null, block);
		});
	}

	@Override
	public int pinpadSpecialPin(int workId, byte[] cardNo, int timeoutMs, int sound, int pinAlgMode, IOnPinpadResultListener l) {
		return pinpadGetPin(workId, cardNo, timeoutMs, sound, pinAlgMode, 1, l);
	}

	/** Offline PIN: the plain PIN block, ISO 9564 format 2. */
	@Override
	public int pinpadGetOfflinePin(int keyId, int timeout, int voice, IOnPinpadResultListener l) {
		return startPin(l, pin -> pinField(2, pin));
	}

	/** Offline PIN: the plain PIN block encrypted with this RSA key (hex modulus and exponent). */
	@Override
	public int pinpadGetEncOfflinePin(String modulus, String exponent, int timeout, int voice, IOnPinpadResultListener l) {
		return startPin(l, pin -> {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16))));
			return rsa.doFinal(pinField(2, pin));
		});
	}

	@Override
	public int pinpadCheckPlainOfflinePin(int timeout, int voice, IOnPinpadResultListener l) {
		return pinpadGetOfflinePin(-1, timeout, voice, l);
	}

	private int finishPin(int code, byte[] data) throws RemoteException {
		IOnPinpadResultListener l = pinListener;
		pinListener = null;
		typed.setLength(0);
		l.onInputResult(code, data);
		return 0;
	}

	@Override
	public int pinpadConfirmInput() throws RemoteException {
		if (pinListener == null) return ERR_NO_INPUT;
		String pin = typed.toString();
		for (byte length : pinLimits) {
			if (length == pin.length()) {
				try {
					return finishPin(0, pinBlock.make(pin));
				} catch (GeneralSecurityException | RuntimeException e) {
					return finishPin(ERR_CRYPTO, null);
				}
			}
		}
		return finishPin(ERR_PIN_LENGTH, null);
	}

	@Override
	public int pinpadCancleInput() throws RemoteException {
		if (pinListener == null) return ERR_NO_INPUT;
		return finishPin(ERR_CANCELLED, null);
	}

	/** The PIN lengths that are allowed. */
	@Override
	public int setPinLimit(byte[] limits) {
		pinLimits = limits.clone();
		return 0;
	}

	/** 1 where the key is there, else 0. */
	@Override
	public int isKeyExistBymode(int keyType, int keyId, int mode) {
		return keys.containsKey(slot(keyType, keyId)) ? 1 : 0;
	}

	@Override
	public int pinpadGetKCV(int keyType, int keyId, byte[] kcv, int mode) {
		Key key = keys.get(slot(keyType, keyId));
		if (key == null) return ERR_NO_KEY;
		try {
			System.arraycopy(kcv(key.value), 0, kcv, 0, 8);
			return 8;
		} catch (GeneralSecurityException e) {
			return ERR_CRYPTO;
		}
	}

	@Override
	public int pinpadGetKFirst8Bytes(int keyType, int keyId, byte[] data) {
		Key key = keys.get(slot(keyType, keyId));
		if (key == null) return ERR_NO_KEY;
		System.arraycopy(key.value, 0, data, 0, 8);
		return 8;
	}

	@Override
	public int pinpadDeleteKey(int keyType, int keyId, int mode) {
		return keys.remove(slot(keyType, keyId)) == null ? ERR_NO_KEY : 0;
	}

	@Override
	public int pinpadDeleteMainKey(int keyId, int mode) {
		return pinpadDeleteKey(MASTER_KEY, keyId, mode);
	}

	@Override
	public int pinpadFormatKey() {
		keys.clear();
		return 0;
	}

	@Override
	public int pinpadSetPinStyle(Bundle style) {
		pinStyle = style;
		return 0;
	}

	@Override
	public int pinpadSetSpecialMode(int type, byte[] value) {
		specialModes.put(type, value);
		return 0;
	}
}
