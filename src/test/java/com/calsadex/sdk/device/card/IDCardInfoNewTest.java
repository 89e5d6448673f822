/*
 * Writes an IDCardInfoNew to a Parcel and reads it back through CREATOR. It checks that set
 * strings, the raw bytes, one pixel of the photo and another bitmap's size all survive, and that
 * fields never set come back null.
 */
package com.calsadex.sdk.device.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDCardInfoNewTest {

	@Test
	public void fieldsBitmapsAndNullsCrossAParcel() {
		IDCardInfoNew info = new IDCardInfoNew();
		info.name = "Li Si";
		info.nation = "Han";
		info.data = new byte[] {1, 2, 3};
		info.NationCode = "CHN";
		info.bitmap = Bitmap.createBitmap(4, 5, Bitmap.Config.ARGB_8888);
		info.bitmap.setPixel(1, 2, Color.RED);
		info.BBitmap = Bitmap.createBitmap(6, 7, Bitmap.Config.ARGB_8888);

		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Rewinding to 0 is needed because writing left the position at the end of the data.
		parcel.setDataPosition(0);
		IDCardInfoNew back = IDCardInfoNew.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("Li Si", back.name);
		assertEquals("Han", back.nation);
		assertEquals("CHN", back.NationCode);
		assertArrayEquals(new byte[] {1, 2, 3}, back.data);
		assertEquals(Color.RED, back.bitmap.getPixel(1, 2));
		assertEquals(6, back.BBitmap.getWidth());
		assertEquals(7, back.BBitmap.getHeight());
		// sex, FpDate and FBitmap are never set, so these lines check that unset fields survive
		// the round trip as null.
		assertNull(back.sex);
		assertNull(back.FpDate);
		assertNull(back.FBitmap);
	}
}
