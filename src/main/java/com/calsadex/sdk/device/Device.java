package com.calsadex.sdk.device;

/**
 * Base of every device. Each device's constructor sets its type code; the status and the
 * forced-close flag are kept by the device's open and close.
 */
public abstract class Device {

	/** 设备类型 */
	protected int mType;

	/** 设备状态: 240 已打开, 241 暂停, 242 已关闭 */
	protected int mStatus;

	/** 是否手动关闭 */
	protected boolean mbForceClosed;
}
