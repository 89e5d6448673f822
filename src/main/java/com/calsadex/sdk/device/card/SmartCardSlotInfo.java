package com.calsadex.sdk.device.card;

/**
 * 卡槽信息 of a smart card reader slot.
 */
public class SmartCardSlotInfo {
}
