/*
 * Holds the data read from an identity card, extending the inherited card-info fields with
 * fingerprint bytes, two extra images and certificate and pass fields, and moves it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor form a pair: the
 * first writes every field in a fixed sequence and the second reads them back in that same
 * sequence. CREATOR connects the framework to that constructor.
 */
package com.calsadex.sdk.device.card;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 身份证扩展信息类
 */
public class IDCardInfoNew extends IDCardReader.IDCardInfo implements Parcelable {
    /**
     * Sets each inherited and added field to null. Parcel accepts null strings, arrays and
     * parcelables, so an empty instance still round-trips.
     */
    public IDCardInfoNew() {
    	name = null; 
    	sex= null ; 
    	brithDay = null;
    	address = null;
    	idCardNo=null ;
    	sina=null;
    	startTime = null;
    	endTime = null;
    	nation = null;
    	bitmap = null;
    	data = null;
    	FpDate = null;
    	certType = null;
    	strCertVer = null;
    	strChineseName = null;
    	PassCheckID = null;
    	issuesNum = null;
    	NationCode = null;
    	FBitmap = null;
    	BBitmap = null;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Reading one field out of place shifts
     * every later value into the wrong field or fails on a type mismatch. Each Bitmap is read with
     * Bitmap's class loader.
     */
    public IDCardInfoNew(Parcel in) {
    	name=in.readString();
    	sex=in.readString();
    	brithDay=in.readString();
    	address=in.readString();
    	idCardNo=in.readString();
    	sina=in.readString();
    	startTime=in.readString();
    	endTime=in.readString();
    	nation=in.readString();
    	bitmap= in.readParcelable(Bitmap.class.getClassLoader());
		data = in.createByteArray();
    	FpDate = in.createByteArray();
    	certType = in.readString();
    	strCertVer = in.readString();
    	strChineseName = in.readString();
    	PassCheckID = in.readString();
        issuesNum = in.readString();
        NationCode = in.readString();
    	FBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    	BBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public byte[] FpDate;	// 指纹信息区        1024
    public Bitmap FBitmap;
    public Bitmap BBitmap;
    public String certType;	// 证件类型           2（英文字符串）
    public String strCertVer;	// 证件版本号        4
    public String strChineseName;	// 中文姓          120
    public String NationCode;	// 国籍代码           3（英文字符串）
    public String PassCheckID;	// 通行证号码        15
    public String issuesNum;	// 签发次数

    @Override
    public int describeContents() {
            // Returns 0 because no field is a file descriptor.
            return 0;
    }

    /**
     * Any new field needs a write here and a read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    	parcel.writeString(name);
    	parcel.writeString(sex);
    	parcel.writeString(brithDay);
    	parcel.writeString(address);
    	parcel.writeString(idCardNo);
    	parcel.writeString(sina);
    	parcel.writeString(startTime);
    	parcel.writeString(endTime);
    	parcel.writeString(nation);
    	parcel.writeParcelable(bitmap, flags);
		parcel.writeByteArray(data);
    	parcel.writeByteArray(FpDate);
    	parcel.writeString(certType);
    	parcel.writeString(strCertVer);
    	parcel.writeString(strChineseName);
    	parcel.writeString(PassCheckID);
        parcel.writeString(issuesNum);
        parcel.writeString(NationCode);
    	parcel.writeParcelable(FBitmap, flags);
    	parcel.writeParcelable(BBitmap, flags);

    }

    /**
     * Used by the framework to rebuild instances through the Parcel constructor and to size typed
     * arrays.
     */
    public static final Parcelable.Creator<IDCardInfoNew> CREATOR = new Parcelable.Creator<IDCardInfoNew>() {

            @Override
            public IDCardInfoNew createFromParcel(Parcel source) {
                    return new IDCardInfoNew(source);
            }

            @Override
            public IDCardInfoNew[] newArray(int size) {
                    return new IDCardInfoNew[size];
            }

    };
}
