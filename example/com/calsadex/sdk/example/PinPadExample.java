/*
 * Runs, as a Robolectric test, the path an app takes through PinPadImpl and prints each return
 * value as it goes. It binds through DeviceManagerImpl to DeviceServiceStub, then opens a session
 * and loads a PTK, a master key and three work keys. It then queries keys, encrypts and decrypts
 * data, computes a MAC, runs online and offline PIN entries, changes display settings, removes
 * keys and closes. Each PIN entry follows the same order: start it, type digits on the stub,
 * confirm or cancel, then idle the main looper so the listener runs. The run ends with a Parcel
 * round trip of IDCardInfoNew.
 */
package com.calsadex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.calsadex.deviceservice.DeviceServiceStub;
import com.calsadex.deviceservice.PinPadStub;
import com.calsadex.sdk.device.card.IDCardInfoNew;
import com.calsadex.sdk.device.impl.DeviceManagerImpl;
import com.calsadex.sdk.device.impl.PinPadImpl;
import com.calsadex.sdk.device.pinpad.PinPad;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What an app on the terminal does with the SDK, against the device service's stand-in in stubs/.
 * Run it with: mvn -B test -Dtest=PinPadExample
 */
@RunWith(RobolectricTestRunner.class)
public class PinPadExample {

	/**
	 * Lowercase hex with no separators, used both to parse the fixed keys and to print byte
	 * results.
	 */
	private static final HexFormat HEX = HexFormat.of();

	/**
	 * Byte arrays print as hex; every other result, including an int code, prints through string
	 * concatenation.
	 */
	private static void print(String what, Object result) {
		System.out.println("EXAMPLE " + what + ": "
				+ (result instanceof byte[] ? HEX.formatHex((byte[]) result) : result));
	}

	private static void idle() {
		// Runs every task queued on the main looper, which includes the service connection and
		// each PIN result listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A listener that prints the PIN entry's result. */
	private static PinPad.OnInputResultListener printer(String what) {
		// A failed or cancelled entry gives null data, so in that case only the code is printed.
		return (retCode, data) -> print(what, retCode + (data == null ? "" : " " + HEX.formatHex(data)));
	}

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, such as SzztDebug and writeAppsLog, to the console.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		PinPadStub device = new PinPadStub();
		// This must come before DeviceManagerImpl is made, because its constructor binds to the
		// service at once.
		new DeviceServiceStub(device).install(app);

		// The app makes the manager and the PIN pad at once, before the service has connected.
		DeviceManagerImpl manager = new DeviceManagerImpl(app);
		PinPadImpl pinPad = new PinPadImpl(manager, DeviceServiceStub.PIN_PAD);
		// The service connection arrives only when the looper idles; until then the manager has no
		// service.
		idle();

		// 1. session, with a key listener
		print("open", pinPad.open());
		// From here on, digits passed to device.type are also printed, cast to char, as key
		// presses.
		print("open with a key listener", pinPad.open(keyCode -> print("key pressed", (char) keyCode)));
		print("status", pinPad.getStatus());

		// 2. keys, as a key host sends them: a PTK, a master key under it, work keys under that
		byte[] ptk = HEX.parseHex("00112233445566778899AABBCCDDEEFF");
		byte[] master = HEX.parseHex("0123456789ABCDEFFEDCBA9876543210");
		byte[] pinKey = HEX.parseHex("11111111111111112222222222222222");
		byte[] macKey = HEX.parseHex("33333333333333334444444444444444");
		byte[] dataKey = HEX.parseHex("55555555555555556666666666666666");
		// kcv gives 4 bytes; PinPadStub compares a check value only as far as it goes, so 4 bytes
		// are enough.
		print("updatePTK", pinPad.updatePTK(1, ptk, kcv(ptk), 1));
		// The master key is sent encrypted under PTK 1, and the stub decrypts it with that PTK
		// before checking its KCV.
		print("updateMasterKey", pinPad.updateMasterKey(1, 1, encrypt(ptk, master), kcv(master), 1));
		print("updateUserKey PIN key", pinPad.updateUserKey(1, PinPadStub.PIN_KEY, 1, encrypt(master, pinKey), kcv(pinKey), 1));
		print("updateUserKey MAC key", pinPad.updateUserKey(1, PinPadStub.MAC_KEY, 1, encrypt(master, macKey), kcv(macKey), 1));
		print("updateUserKey data key", pinPad.updateUserKey(1, PinPadStub.DATA_KEY, 1, encrypt(master, dataKey), kcv(dataKey), 1));

		// 3. key queries
		print("isKeyExist", pinPad.isKeyExist(PinPadStub.PIN_KEY, 1, 1));
		print("getKCV", pinPad.getKCV(PinPadStub.PIN_KEY, 1, 1));
		print("getKFirst8Bytes", pinPad.getKFirst8Bytes(PinPadStub.DATA_KEY, 1));

		// 4. encrypt, then decrypt back
		byte[] plain = "card data 123456".getBytes(StandardCharsets.US_ASCII);
		// "card data 123456" is 16 bytes, a whole number of 8-byte 3DES blocks, so no padding is
		// added and the outputs are the same length as the input.
		byte[] encrypted = new byte[plain.length];
		byte[] decrypted = new byte[plain.length];
		print("encryptData", pinPad.encryptData(1, plain, encrypted));
		print("encrypted", encrypted);
		// false decrypts with data key 1 and no IV, which reverses the ECB encryption above.
		print("encryptData decrypt", pinPad.encryptData(1, false, null, encrypted, decrypted, 1));
		print("decrypted", new String(decrypted, StandardCharsets.US_ASCII));

		// 5. MAC
		byte[] mac = new byte[8];
		// The MAC is always 8 bytes, the last 3DES CBC block; flag 0 is passed as given.
		print("calculateMac", pinPad.calculateMac(1, plain, 0, mac));
		print("MAC", mac);

		// 6. online PIN: typed and confirmed, then another entry cancelled
		byte[] cardNo = "6225880112345678".getBytes(StandardCharsets.US_ASCII);
		// Only PIN lengths 4 and 6 are allowed after this, so both "1234" and "123456" below are
		// accepted.
		print("setPinLimit", pinPad.setPinLimit(new byte[] {4, 6}));
		pinPad.calculatePinBlock(1, cardNo, 30000, 1, printer("PIN block of 1234"));
		// The digits go into the stub's buffer; confirmInput turns them into the block, and idle
		// delivers it to the listener.
		device.type("1234");
		print("confirmInput", pinPad.confirmInput());
		idle();
		pinPad.calculatePinBlock(1, cardNo, 30000, 1, printer("PIN block of 123456"));
		device.type("123456");
		print("confirmInput", pinPad.confirmInput());
		idle();
		pinPad.calculatePinBlock(1, cardNo, 30000, 1, printer("cancelled PIN entry"));
		// A cancel with nothing typed still ends the entry, and the listener gets ERR_CANCELLED
		// (-4) with null data.
		print("cancleInput", pinPad.cancleInput());
		idle();

		// 7. offline PIN, plain and under the card's RSA key
		print("calculateOfflinePin", pinPad.calculateOfflinePin(1, 30000, false, printer("plain offline PIN block")));
		device.type("4321");
		pinPad.confirmInput();
		idle();
		// The generated 1024-bit key pair plays the card; only its modulus and exponent go to the
		// pad, as hex strings.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair card = generator.generateKeyPair();
		RSAPublicKey cardKey = (RSAPublicKey) card.getPublic();
		print("calculateOfflinePin RSA", pinPad.calculateOfflinePin(cardKey.getModulus().toString(16),
				cardKey.getPublicExponent().toString(16), 30000, false, (retCode, data) -> {
					print("RSA offline PIN result", retCode);
					// Decrypting with the private key gives back the plain format 2 block for
					// "4321", which is 244321ffffffffff.
					print("decrypted by the card", rsaDecrypt(card, data));
				}));
		device.type("4321");
		pinPad.confirmInput();
		idle();

		// 8. pad display and settings
		print("showText", pinPad.showText(1, "PLEASE ENTER PIN".getBytes(StandardCharsets.US_ASCII), false));
		print("getSerialNo", new String(pinPad.getSerialNo(), StandardCharsets.US_ASCII));
		Bundle style = new Bundle();
		style.putString("title", "PIN");
		print("setPinViewStyle", pinPad.setPinViewStyle(style));
		print("setSpecialMode", pinPad.setSpecialMode(1, new byte[] {1}));

		// 3. removal, then the session's end
		print("deleteKey", pinPad.deleteKey(PinPadStub.MAC_KEY, 1, 1));
		print("isKeyExist after deleteKey", pinPad.isKeyExist(PinPadStub.MAC_KEY, 1, 1));
		print("deleteMainKey", pinPad.deleteMainKey(1, 1));
		print("formatKey", pinPad.formatKey());
		// formatKey cleared every key, so the PIN key loaded earlier now reports 0.
		print("isKeyExist after formatKey", pinPad.isKeyExist(PinPadStub.PIN_KEY, 1, 1));
		print("close", pinPad.close());
		print("status", pinPad.getStatus());

		// 9. ID card data across processes
		IDCardInfoNew info = new IDCardInfoNew();
		info.name = "Zhang San";
		info.idCardNo = "110101199001011234";
		info.data = new byte[] {1, 2, 3};
		info.bitmap = Bitmap.createBitmap(4, 5, Bitmap.Config.ARGB_8888);
		info.FBitmap = Bitmap.createBitmap(6, 7, Bitmap.Config.ARGB_8888);
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Writing leaves the parcel's position at its end; it is rewound so CREATOR reads from the
		// first field.
		parcel.setDataPosition(0);
		IDCardInfoNew back = IDCardInfoNew.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// BBitmap is never set, so it prints as null.
		print("ID card read back", back.name + ", " + back.idCardNo + ", data " + Arrays.toString(back.data)
				+ ", photo " + back.bitmap.getWidth() + "x" + back.bitmap.getHeight()
				+ ", front " + back.FBitmap.getWidth() + "x" + back.FBitmap.getHeight() + ", back " + back.BBitmap);
	}

	private static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		// A null IV selects ECB. PinPadStub.des repeats the 16-byte key out to 24 bytes, giving K1
		// K2 K1.
		return PinPadStub.des(key, Cipher.ENCRYPT_MODE, null, data);
	}

	private static byte[] kcv(byte[] key) throws Exception {
		// The KCV is the first 4 bytes of the key's encryption of one zero block.
		return Arrays.copyOf(encrypt(key, new byte[8]), 4);
	}

	private static byte[] rsaDecrypt(KeyPair card, byte[] data) {
		try {
			// PKCS#1 padding, the same transformation the stub uses to encrypt the block.
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, card.getPrivate());
			return rsa.doFinal(data);
		} catch (Exception e) {
			// This is wrapped because it runs inside an OnInputResultListener, whose method
			// declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
