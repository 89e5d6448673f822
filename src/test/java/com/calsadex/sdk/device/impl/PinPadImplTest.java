/*
 * Drives PinPadImpl through DeviceManagerImpl, bound under Robolectric to DeviceServiceStub and
 * PinPadStub as an app binds them. Each test calls connect, or else binds to nothing, before it
 * uses the pad. Expected values come from this class's own javax.crypto 3DES helpers, not from the
 * stub's code. Keys are loaded encrypted under their parent with 4-byte KCVs, and results are
 * compared with what des computes. PIN results reach the shared listener, so tests idle the main
 * looper before reading results.
 */
package com.calsadex.sdk.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.calsadex.deviceservice.DeviceServiceStub;
import com.calsadex.deviceservice.PinPadStub;
import com.calsadex.sdk.device.pinpad.PinPad;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PinPadImpl on DeviceManagerImpl, bound to the device service's stand-in as an app binds it. */
@RunWith(RobolectricTestRunner.class)
public class PinPadImplTest {

	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] PTK = HEX.parseHex("00112233445566778899AABBCCDDEEFF");
	private static final byte[] MASTER = HEX.parseHex("0123456789ABCDEFFEDCBA9876543210");
	private static final byte[] PIN_KEY = HEX.parseHex("11111111111111112222222222222222");
	private static final byte[] MAC_KEY = HEX.parseHex("33333333333333334444444444444444");
	private static final byte[] DATA_KEY = HEX.parseHex("55555555555555556666666666666666");
	/**
	 * One 8-byte DES block, used as the CBC IV.
	 */
	private static final byte[] IV = HEX.parseHex("0102030405060708");
	/**
	 * Exactly two 8-byte blocks, so no zero padding is added and results match NoPadding ciphers
	 * directly.
	 */
	private static final byte[] PLAIN = "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] CARD_NO = "6225880112345678".getBytes(StandardCharsets.US_ASCII);

	private Application app;
	private PinPadStub device;
	private PinPadImpl pinPad;
	/**
	 * Filled in pairs, so index 2n holds the nth result's code and 2n+1 its data, possibly null.
	 */
	private final List<Object> results = new ArrayList<>();
	/**
	 * The assertion makes any test fail whose PIN result is delivered off the main looper.
	 */
	private final PinPad.OnInputResultListener listener = (retCode, data) -> {
		assertSame(Looper.getMainLooper(), Looper.myLooper());
		results.add(retCode);
		results.add(data);
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Made at once, as an app makes them, before the service has connected. */
	private void connect(PinPadStub stub) {
		device = stub;
		// The service answer must be installed before DeviceManagerImpl is made, because its
		// constructor binds at once.
		new DeviceServiceStub(device).install(app);
		pinPad = new PinPadImpl(new DeviceManagerImpl(app), DeviceServiceStub.PIN_PAD);
		// Without this idle the connection never arrives and every call sees no service.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * key24 copies the key and then writes its first 8 bytes at offsets 16 to 23. For a 16-byte
	 * key this gives K1 K2 K1, the 24-byte two-key layout DESede takes. NoPadding means data must
	 * be a whole number of 8-byte blocks.
	 */
	private static byte[] des(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/" + transformation + "/NoPadding");
		byte[] key24 = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, key24, 16, 8);
		if (iv == null) cipher.init(mode, new SecretKeySpec(key24, "DESede"));
		else cipher.init(mode, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	/**
	 * ECB encryption under a parent key, the way a key host sends a key.
	 */
	private static byte[] under(byte[] key, byte[] data) throws Exception {
		return des("ECB", Cipher.ENCRYPT_MODE, key, null, data);
	}

	/**
	 * First 4 bytes of the key's encryption of one zero block.
	 */
	private static byte[] kcv(byte[] key) throws Exception {
		return Arrays.copyOf(under(key, new byte[8]), 4);
	}

	/** A PTK, a master key under it, and the three work keys at index 1 under the master key. */
	private void loadKeys() throws Exception {
		// Order matters, since each load needs its parent already present: PTK 1, then master 1
		// under it, then the work keys under master 1.
		assertEquals(0, pinPad.updatePTK(1, PTK, kcv(PTK), 1));
		assertEquals(0, pinPad.updateMasterKey(1, 1, under(PTK, MASTER), kcv(MASTER), 1));
		assertEquals(0, pinPad.updateUserKey(1, PinPadStub.PIN_KEY, 1, under(MASTER, PIN_KEY), kcv(PIN_KEY), 1));
		// The MAC key uses the overload without a check value.
		assertEquals(0, pinPad.updateUserKey(1, PinPadStub.MAC_KEY, 1, under(MASTER, MAC_KEY)));
		assertEquals(0, pinPad.updateUserKey(1, PinPadStub.DATA_KEY, 1, under(MASTER, DATA_KEY), kcv(DATA_KEY), 1));
	}

	@Test
	public void sessionOpensSendsKeysAndCloses() throws Exception {
		connect(new PinPadStub());
		List<Integer> keys = new ArrayList<>();
		assertEquals(0, pinPad.open());
		assertEquals(240, pinPad.getStatus());
		assertEquals(0, pinPad.open(keys::add));
		device.type("12");
		// Key codes arrive as soon as type runs, with no idle, unlike PIN results.
		assertEquals(List.of((int) '1', (int) '2'), keys);
		assertEquals(0, pinPad.close());
		assertEquals(242, pinPad.getStatus());
	}

	@Test
	public void statusAndSerialWhenTheServiceMisbehaves() {
		// A one-element array so the anonymous subclass can count calls to a captured, effectively
		// final variable.
		int[] opens = {0};
		connect(new PinPadStub() {
			@Override
			public int open() {
				opens[0]++;
				return super.open();
			}

			@Override
			public int close() {
				throw new IllegalStateException("device gone");
			}

			@Override
			public int pinpadGetSerialNo(byte[] buf) {
				return 0;
			}
		});
		assertEquals(0, pinPad.open());
		assertEquals(0, pinPad.open());
		// Two opens but one device open: the second open is expected to succeed without reaching
		// the device.
		assertEquals(1, opens[0]);
		// A device whose close throws is expected to give -1, yet the status still becomes 242.
		assertEquals(-1, pinPad.close());
		assertEquals(242, pinPad.getStatus());
		// A serial-number length of 0 from the device is expected to give null.
		assertNull(pinPad.getSerialNo());
	}

	@Test
	public void withNoDeviceServiceCallsFail() {
		// Binding to this action now fails, so no service ever connects.
		shadowOf(app).declareActionUnbindable(DeviceManagerImpl.SERVICE_ACTION);
		pinPad = new PinPadImpl(new DeviceManagerImpl(app), DeviceServiceStub.PIN_PAD);
		idle();
		assertEquals(-1, pinPad.open());
		assertNull(pinPad.getSerialNo());
		// -102 comes back even with no service, so the null buffer is expected to be rejected
		// first.
		assertEquals(-102, pinPad.encryptData(1, PLAIN, null));
		assertEquals(-1, pinPad.isKeyExist(PinPadStub.PIN_KEY, 1, 1));
		assertEquals(-1, pinPad.setPinLimit(new byte[] {4}));
		assertEquals(-1, pinPad.cancleInput());
		assertEquals(-1, pinPad.updatePTK(1, PTK, null, 1));
		assertEquals(-1, pinPad.updatePTK(1, 2, PTK, null, 1));
		assertEquals(-1, pinPad.updateKey(1, DATA_KEY, null, 1));
		assertEquals(-1, pinPad.setPinViewStyle(new Bundle()));
		assertEquals(-1, pinPad.calculateOfflinePin(1, 30000, false, listener));
		pinPad.calculatePinBlock(1, CARD_NO, 30000, 1, listener);
		pinPad.calculatePinBlock(1, CARD_NO, 30000, 1, 2, 1, listener);
		idle();
		// Both PIN entries are expected to fail through the listener, each with -1 and null data,
		// once the looper idles.
		assertEquals(Arrays.asList(-1, null, -1, null), results);
	}

	@Test
	public void keysLoadUnderTheirPtkOrMasterKey() throws Exception {
		connect(new PinPadStub());
		loadKeys();
		byte[] ptk2 = HEX.parseHex("FEDCBA98765432100123456789ABCDEF");
		// ptk2 is loaded at index 2, encrypted under PTK 1; its full 8-byte KCV is checked below.
		assertEquals(0, pinPad.updatePTK(1, 2, under(PTK, ptk2), kcv(ptk2), 1));
		assertEquals(0, pinPad.updateMasterKey(2, MASTER, kcv(MASTER)));
		assertEquals(0, pinPad.updateKey(3, DATA_KEY, kcv(DATA_KEY), 1));
		assertArrayEquals(under(ptk2, new byte[8]), pinPad.getKCV(PinPadStub.PTK, 2, 1));
		assertArrayEquals(under(MASTER, new byte[8]), pinPad.getKCV(PinPadStub.MASTER_KEY, 2, 1));
		assertArrayEquals(under(MAC_KEY, new byte[8]), pinPad.getKCV(PinPadStub.MAC_KEY, 1, 1));
		assertArrayEquals(under(DATA_KEY, new byte[8]), pinPad.getKCV(0, 3, 1));
		// The check value belongs to the PTK rather than the master key, so the load must be
		// rejected.
		assertTrue(pinPad.updateMasterKey(1, 3, under(PTK, MASTER), kcv(PTK), 1) < 0);
	}

	@Test
	public void userKeyWithIvSendsCheckValueAndIvTogether() throws Exception {
		connect(new PinPadStub());
		loadKeys();
		// 0x80 | 2 = 0x82 marks a data key that carries an IV.
		int dataKeyWithIv = 0x80 | PinPadStub.DATA_KEY;
		// The IV is valid, but the check value is the MAC key's, so the whole load is rejected.
		assertTrue(pinPad.updateUserKey(1, dataKeyWithIv, 2, under(MASTER, DATA_KEY), kcv(MAC_KEY), IV, 1) < 0);
		assertEquals(0, pinPad.updateUserKey(1, dataKeyWithIv, 2, under(MASTER, DATA_KEY), kcv(DATA_KEY), IV, 1));
		byte[] encrypted = new byte[16];
		// No IV is passed, so the IV stored with work key 2 is used and the result equals CBC
		// under DATA_KEY with IV.
		pinPad.encryptData(2, PLAIN, encrypted);
		assertArrayEquals(des("CBC", Cipher.ENCRYPT_MODE, DATA_KEY, IV, PLAIN), encrypted);
	}

	@Test
	public void keysAreQueriedAndRemoved() throws Exception {
		connect(new PinPadStub());
		loadKeys();
		assertEquals(1, pinPad.isKeyExist(PinPadStub.PIN_KEY, 1, 1));
		assertArrayEquals(under(PIN_KEY, new byte[8]), pinPad.getKCV(PinPadStub.PIN_KEY, 1, 1));
		// Returns the first 8 bytes of the decrypted key, not of its encrypted form.
		assertArrayEquals(Arrays.copyOf(DATA_KEY, 8), pinPad.getKFirst8Bytes(PinPadStub.DATA_KEY, 1));
		assertEquals(0, pinPad.deleteKey(PinPadStub.PIN_KEY, 1, 1));
		assertEquals(0, pinPad.isKeyExist(PinPadStub.PIN_KEY, 1, 1));
		assertNull(pinPad.getKCV(PinPadStub.PIN_KEY, 1, 1));
		assertNull(pinPad.getKFirst8Bytes(PinPadStub.PIN_KEY, 1));
		assertEquals(0, pinPad.deleteMainKey(1, 1));
		assertEquals(0, pinPad.isKeyExist(PinPadStub.MASTER_KEY, 1, 1));
		assertEquals(0, pinPad.formatKey());
		assertEquals(0, pinPad.isKeyExist(PinPadStub.DATA_KEY, 1, 1));
	}

	@Test
	public void dataIsEncryptedAndDecrypted() throws Exception {
		connect(new PinPadStub());
		loadKeys();
		byte[] encrypted = new byte[16], decrypted = new byte[16], chained = new byte[16];
		assertEquals(16, pinPad.encryptData(1, PLAIN, encrypted));
		assertArrayEquals(under(DATA_KEY, PLAIN), encrypted);
		assertEquals(16, pinPad.encryptData(1, false, null, encrypted, decrypted, 1));
		assertArrayEquals(PLAIN, decrypted);
		// Algorithm 0 with an IV encrypts in CBC mode rather than ECB.
		assertEquals(16, pinPad.encryptData(1, 0, IV, PLAIN, chained, 1));
		assertArrayEquals(des("CBC", Cipher.ENCRYPT_MODE, DATA_KEY, IV, PLAIN), chained);
	}

	@Test
	public void macIsTheLastCbcBlock() throws Exception {
		connect(new PinPadStub());
		loadKeys();
		byte[] mac = new byte[8];
		assertEquals(8, pinPad.calculateMac(1, PLAIN, 0, mac));
		// CBC with a zero IV over the two blocks of PLAIN; the MAC is the second block, bytes 8 to
		// 15.
		assertArrayEquals(Arrays.copyOfRange(des("CBC", Cipher.ENCRYPT_MODE, MAC_KEY, new byte[8], PLAIN), 8, 16), mac);
		assertEquals(8, pinPad.calculateMac(1, IV, PLAIN, 0, mac, 1));
		assertArrayEquals(Arrays.copyOfRange(des("CBC", Cipher.ENCRYPT_MODE, MAC_KEY, IV, PLAIN), 8, 16), mac);
	}

	@Test
	public void onlinePinReachesTheListenerOnTheMainLooper() throws Exception {
		connect(new PinPadStub());
		loadKeys();
		assertEquals(0, pinPad.setPinLimit(new byte[] {4}));
		pinPad.calculatePinBlock(1, CARD_NO, 30000, 1, listener);
		device.type("1234");
		assertEquals(0, pinPad.confirmInput());
		// The result is posted to the main looper, so nothing has arrived yet when confirmInput
		// returns.
		assertTrue(results.isEmpty());
		idle();
		assertEquals(0, results.get(0));
		byte[] clear = des("ECB", Cipher.DECRYPT_MODE, PIN_KEY, null, (byte[]) results.get(1));
		// Worked example. The PIN field for 1234 is 041234FFFFFFFFFF. The PAN field is 0000
		// followed by the 12 card digits before the check digit, 588011234567. XOR of the two
		// gives 04126C7FEEDCBA98, which the test expects back once the result is decrypted under
		// PIN_KEY.
		assertEquals("04126c7feedcba98", HEX.formatHex(clear));

		pinPad.calculatePinBlock(1, CARD_NO, 30000, 1, 2, 1, listener);
		device.type("1235");
		pinPad.confirmInput();
		// This entry typed 5 digits while the limit is still {4}, so it yields ERR_PIN_LENGTH at
		// results index 4.
		assertEquals(0, pinPad.calculateSpecialPinBlock(1, CARD_NO, 30000, 1, 2, listener));
		device.type("12345");
		pinPad.confirmInput();
		pinPad.calculatePinBlock(1, CARD_NO, 30000, 1, listener);
		assertEquals(0, pinPad.cancleInput());
		idle();
		assertEquals(0, results.get(2));
		// Entries 1 and 3 hold blocks for PINs 1234 and 1235, so they must differ.
		assertNotEquals(HEX.formatHex((byte[]) results.get(1)), HEX.formatHex((byte[]) results.get(3)));
		assertEquals(PinPadStub.ERR_PIN_LENGTH, results.get(4));
		// The cancelled entry fills index 6, with null data at 7.
		assertEquals(PinPadStub.ERR_CANCELLED, results.get(6));
	}

	@Test
	public void offlinePinIsPlainOrUnderTheCardsRsaKey() throws Exception {
		connect(new PinPadStub());
		// No keys are loaded in this test; offline entries need none.
		assertEquals(0, pinPad.calculateOfflinePin(1, 30000, false, listener));
		device.type("4321");
		pinPad.confirmInput();
		assertEquals(0, pinPad.checkPlainOfflinePin(30000, false, listener));
		device.type("98765");
		pinPad.confirmInput();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair card = generator.generateKeyPair();
		RSAPublicKey cardKey = (RSAPublicKey) card.getPublic();
		assertEquals(0, pinPad.calculateOfflinePin(cardKey.getModulus().toString(16),
				cardKey.getPublicExponent().toString(16), 30000, false, listener));
		device.type("4321");
		pinPad.confirmInput();
		idle();
		// Format 2 block: 2, the length 4, the digits 4321, then F padding to 16 hex digits.
		assertEquals("244321ffffffffff", HEX.formatHex((byte[]) results.get(1)));
		assertEquals("2598765fffffffff", HEX.formatHex((byte[]) results.get(3)));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, card.getPrivate());
		// Only the card's private key recovers the RSA result, and it yields the same format 2
		// block as the plain entry.
		assertEquals("244321ffffffffff", HEX.formatHex(rsa.doFinal((byte[]) results.get(5))));
	}

	@Test
	public void padDisplayAndSettingsReachTheDeviceFirstCallAfterConnecting() {
		connect(new PinPadStub());
		Bundle style = new Bundle();
		assertEquals(0, pinPad.setPinViewStyle(style));
		// The test expects the very same Bundle instance to reach the device.
		assertSame(style, device.pinStyle);
		byte[] text = "ENTER PIN".getBytes(StandardCharsets.US_ASCII);
		assertEquals(0, pinPad.showText(1, text, true));
		assertArrayEquals(text, device.text.get(1));
		assertEquals(0, pinPad.setSpecialMode(3, new byte[] {1}));
		assertArrayEquals(new byte[] {1}, device.specialModes.get(3));
		assertEquals("CSX-PINPAD-STANDIN", new String(pinPad.getSerialNo(), StandardCharsets.US_ASCII));
	}
}
