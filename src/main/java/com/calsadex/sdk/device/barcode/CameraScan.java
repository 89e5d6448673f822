package com.calsadex.sdk.device.barcode;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;

/**
 * 摄像头扫描类  
 */
public abstract class CameraScan extends Device {
	
	/**
	 * Keys read from the Bundle passed to setConfig. BARCODE_CAMERA_TYPE takes one of the
	 * CarmeraType values.
	 */
	public static final String BARCODE_TITLE="title";

	public static final String BARCODE_CAMERA_TYPE = "type";

	public static final String BARCODE_BEEP = "beep";
	
	/**
	 * Values for the BARCODE_CAMERA_TYPE config key: 1 is the back camera and 2 is the front
	 * camera.
	 */
	public static class CarmeraType {
		
		/**
		 * 后置摄像头
		 */
		public static final int TYPE_BACK_FACING = 1; 
		
		/**
		 * 前置摄像头
		 */
		public static final int TYPE_FRONT_FACING = 2; 
	}
	
	/**
	 * 摄像头扫描回调接口
	 */
	public interface CameraListener {
		/**
		 * 扫描回调方法，成功返回0，失败返回其他错误码
		 * @param code 错误码
		 * @param barcode 扫描成功返回的条码
		 */
		public void onNotify(int code, byte[] barcode);
	}
	
	/**
	 * Delivers the scan result as a Bundle of type, length and data, where CameraListener delivers
	 * only the raw barcode bytes.
	 */
	public interface CameraListenerV2 {
		/**
		 * 扫描回调方法，成功返回0，失败返回其他错误码
		 * @param code 错误码
		 * @param data 条码信息（类型，长度，数据）
		 */
		public void onNotify(int code, Bundle data);
	}
	
	/**
	 * 构造函数
	 */
	public CameraScan() {
		// Device type code for camera scanners. Each reader sets its own code in its constructor:
		// 0 for contactless, 3 for contact IC.
		mType = 24;	
	}

	/**
	 * 配置界面，参数
	 * @param bundle
	 */
	public abstract void setConfig(Bundle bundle);
	
	/**
	 * 开始扫描
	 * @param timeout：扫描超时
	 * @param listener：回调接口
	 */
	public abstract void scan(int timeout, CameraListener listener);
	
	/**
	 * 取消扫描
	 */
	public abstract void cancle();

	/**
	 * Overload of scan. A literal null listener is ambiguous between the two overloads, so it must
	 * be cast to one listener type.
	 */
	public abstract void scan(int timeout, CameraListenerV2 listener);
	
}
