/*
 * Abstract ID card reader device built on Device; its IDCardInfo carries one card's text fields,
 * its photo bitmap and the raw data bytes as plain public fields.
 */
package com.calsadex.sdk.device.card;

import android.graphics.Bitmap;

import com.calsadex.sdk.device.Device;

/**
 * 身份证读卡器
 */
public abstract class IDCardReader extends Device {

	/**
	 * 身份证信息
	 */
	public static class IDCardInfo {
		public String name;		// 姓名
		public String sex;		// 性别
		public String brithDay;	// 出生日期
		public String address;	// 住址
		public String idCardNo;	// 身份证号
		public String sina;		// 签发机关
		public String startTime;	// 有效期起始日期
		public String endTime;	// 有效期截止日期
		public String nation;	// 民族
		public Bitmap bitmap;	// 照片
		public byte[] data;		// 原始数据
	}
}
