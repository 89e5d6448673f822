package com.calsadex.sdk.device.card;

/**
 * 卡片复位应答 (answer to reset), as the card readers hand it out.
 */
public class ATR {
}
