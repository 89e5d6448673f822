package com.calsadex.sdk.device.card;

import android.graphics.Bitmap;

import com.calsadex.sdk.device.Device;

/**
 * 非接触卡读卡器
 */
public abstract class ContactlessCardReader extends Device {
	
	/**
	 * 自动寻卡
	 */
	public static final int CONTACTLESS_CARD_MODE_AUTO = 0;
	
	/**
	 * type A 寻卡
	 */
	public static final int CONTACTLESS_CARD_MODE_TYPE_A = 1;
	
	/**
	 * type B 寻卡
	 */
	public static final int CONTACTLESS_CARD_MODE_TYPE_B = 2;
	
	/**
	 * type C 寻卡
	 */
	public static final int CONTACTLESS_CARD_MODE_TYPE_C = 3;
	
	/**
	 * get reader version
	 */
	public static final int RC500_COMMON_CMD_GET_READER_VERSION = 0x40;
	
	/**
	 * 设置读卡器收发模式
	 * RC500_CMD_RF_CONTROL_SET = 1;
	 * RC500_CMD_RF_CONTROL_GET = 2;
	 * RC500_CMD_RF_CONTROL_SET_INPUT_LEN = 1;	
	 * RC500_CMD_RF_CONTROL_SET_OUTPUT_LEN = 0;
	 * RC500_CMD_RF_CONTROL_GET_OUTPUT_LEN = 1;
	 * RC500_CMD_RF_CONTROL_SET_INPUT_DATA = {0,1} 
	 * 对于RC500_CMD_RF_CONTROL_SET_OUTPUT_DATA，已经在escape中处理，无需外部再解析
	 */
	public static final int RC500_COMMON_CMD_RF_CONTROL = 0x38;

	/**
	 * A TYPE CPU 卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_CPU = 0;
	
	/**
	 * B TYPE CPU 卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_B_CPU = 256;
	
	/**
	 * MIFARE Classic Mini 卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_CLASSIC_MINI = 1;
	
	/**
	 * MIFARE ONE(S50)卡，1K 字节
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_CLASSIC_1K = 2;
	
	/**
	 * MIFARE ONE(S70)卡，4K 字节
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_CLASSIC_4K = 3;
	
	/**
	 * MIFARE ULTRALIGHT 卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_UL_64 = 4;
	
	/**
	 * MIFARE ULTRALIGHT 192 卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_UL_192 = 5;
	
	/**
	 * MIFARE PLUS（SECTOR 0 为 S50 格式，后续 SECTOR 为 AES 认证格式）卡（2K）
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_MP_2K_SL1 = 6;
	
	/**
	 * MIFARE PLUS（SECTOR 0 为 S70 格式，后续 SECTOR 为 AES 认证格式）卡（4K）
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_MP_4K_SL1 = 7;
	
	/**
	 * MIFARE PLUS（SECTOR0 ~ 31 为 S50 格式，后续 SECTOR 均为 AES 认证格式）卡（2K）
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_MP_2K_SL2 = 8;
	
	/**
	 * MIFARE PLUS（SECTOR0 ~ 31 为 S70 格式，后续 SECTOR 均为 AES 认证格式）卡（4K）
	 */
	public static final int CONTACTLESS_CARD_TYPE_A_MP_4K_SL2 = 9;
	
	/**
	 * NTAG 213 卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_NTAG_213 = 10;
	
	/**
	 * NTAG 215 卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_NTAG_215 = 11;
	
	/**
	 * NTAG 216 卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_NTAG_216 = 12;
	
	/**
	 * M0_ULTRALIGHT SIM卡
	 */
	public static final int CONTACTLESS_CARD_TYPE_M0 = 13;
	
	/**
	 * japan FeliCa
	 */
	public static final int CONTACTLESS_CARD_TYPE_FELICA = 14;
	
	
	/**
	 * Callback for the makePosToNfc overloads.
	 */
	public interface PosNfcListener {
		/**
		 * 回调接口
		 * @param state 
		 */
		public void onNotify(int state);
	}
	
	
	/**
	 * NFC监听接口
	 */
	public interface NFCListener {

		/**
		 * @param what  1:found ; 0:lan not found; 2:LAN is FOUND and bind success!
		 * @param data  IP or MAC address
		 */
		public void onNotify(int what,String data);
	}

	/**
	 * Plain mutable holder with no length rules. The two ATQA bytes are kept as separate fields
	 * next to the SAK.
	 */
	public static class CardInfo {
		public byte[] uid;
		public byte ATQA0;	// ATQA byte0
		public byte ATQA1;	// ATQA byte1
		public byte SAK;	// SAK
	}
	
	/**
	 * Registered through listenCardRemove.
	 */
	public interface OnCardRemoveListener{
		void onRemove();
	}
	
	/**
	 * 卡监听回调接口
	 */
	public interface onContactlessListener
	{
		/**
		 * 回调方法
		 * @param event 
		 * @param param
		 */
	    void onNotify( int event, int param);
	}
	
	/**
	 * 构造函数
	 */
	public ContactlessCardReader()
	{
		// Device type code for the contactless reader. The contact IC reader uses 3 and the camera
		// scanner uses 24.
		mType = 0;
	}
	
	/**
	 * 打开非接触IC卡读卡器设备
	 * @return 成功返回0，失败返回其他错误码                                                                                       
	 */   
	public abstract int open();
	
	
	/**
	 * 监听寻卡
	 * @param modes 轮询的卡模式
	 * @param listener 卡监听回调
	 */
	public abstract void listenForCard( int modes,onContactlessListener listener);	
	
	
	/**
	 * 一直寻卡，成功找到卡或者返回错误码
	 * @param millisecond 毫秒，timeout 1000～30000之间的值表示超时时间，0为一直等待，-1为立即扫描
	 * @return 寻卡结果
	 */
	public abstract int waitForCard( int millisecond);
	
	/**
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int cancel();
	
	/**
	 * 获取卡参数
	 * @return 返回卡参数
	 */
	public abstract ATR getATR();
	
	
	/**
	 * CPU卡发送命令, 不带返回数据
	 * @param mode 卡模式，目前只支持CPU卡，NTAG卡
	 * @param apdu apdu包
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int sendCommand(int mode, byte[] apdu);
	
	/**
	 * The RC500_COMMON_CMD_* codes above go through this call. Only inLen bytes of inBuff are
	 * meant to be sent, and the reply is written into outBuff. For the RF control SET form, output
	 * is handled inside this call and needs no parsing by the caller.
	 */
	public abstract int escape(int mode, byte[] inBuff, byte[] outBuff, int inLen) ;
	
	/**
	 * CPU卡上电 	
	 * @param atr 保存上电返回的信息
	 */
	public abstract int powerOn(byte[] atr);
	
	/**
	 * 关闭非接触卡读卡器设备
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int powerOff();
	
	/**
	 * 非接触卡读卡器发送
	 * @param sendData 发送数据缓冲区
	 * @param recvData 输出数据缓冲区
	 * @return > 0 时，为返回的数据长度；     < 0 时，为返回值错误码
	 */
	public abstract int transmit(byte[] sendData, byte[] recvData);
	
	
	/**
	 * 获取卡信息
	 */
	public abstract CardInfo getCardInfo();
	
	/**
	 * 获取卡类型
	 * @return 卡类型
	 */
	public abstract int getCardType();
	
	/**
	 * Authenticates a block with a key of the given type. readMifare, writeMifare and
	 * mifareOpValue also take their own key.
	 */
	public abstract int verifyPinMifare(int blockAddress, int type, byte[] password);
	
	/**
	 * @param blockAddress 扇区地址
	 * @param type 密码类型:
	 * @param key 密码     扇区访问密码
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int readMifare( int blockAddress, int type, byte[] key);
	
	/**
	 * @param blockAddress 扇区地址
	 * @param type 密码类型:
	 * @param key 密码     扇区访问密码
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int writeMifare( int blockAddress,  int type, byte[] key);
	
	/**
	 * @param blockAddress 块地址
	 * @param opstyle 操作类型:{ DEC_BLK, INC_BLK }
	 * @param fValue 修改值，减少为负值，增加为正值（减为为0则在后续步骤中需进行备份）
	 * @param Key 密码     扇区访问密码
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int mifareOpValue(int blockAddress, int opstyle, int fValue, byte[] Key);
	
	/**
	 * @param sourceBlockAddress 备份块地址
	 * @param dstBlockAddress 目标块地址
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int mifareTransfer( int sourceBlockAddress, int dstBlockAddress);
	
	/**
	 * @param sourceBlockAddress 源数据块地址
	 * @param dstBlockAddress 目标数据块地址
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int mifareRestore( int sourceBlockAddress, int dstBlockAddress);
	
	/**
	 * @param blockAddress 扇区地址
	 * @param key 密码
	 * @param type 密码类型
	 * @param oldValueBefore
	 * @param oldValueVerify
	 * @param oldValueVerify_len
	 * @return 返回成功或者失败错误码
	 */
	public abstract int mifareFree( int blockAddress, byte [] key, int type, byte [] oldValueBefore,byte [] oldValueVerify,int oldValueVerify_len) ;
	
	/**
	 * Text form of the POS-to-NFC exchange. The listener receives state changes through
	 * PosNfcListener.
	 */
	public abstract int makePosToNfc( String title,String msg1,String msg2,String msg3,int level,PosNfcListener posNFCListener) ;
	
	/**
	 * Raw form of the POS-to-NFC exchange. dataLen gives how many bytes of bData are used.
	 */
	public abstract int makePosToNfc( byte[] bData, int dataLen, PosNfcListener posNFCListener) ;

	/**
	 * Ends an exchange started by makePosToNfc.
	 */
	public abstract int closePosNfc() ;
	
	/**
	 * Charset, error-correction level and version number are passed through to QR generation. The
	 * byte[] overload below takes only the data and its length.
	 */
	public abstract Bitmap makeQR( String title, String msg ,String strCharset,String strErrCorLevel,int nVersionNum) ;
	
	/**
	 * @param apduSend
	 * @param apduRecv 返回包
	 * @param uid
	 * @return 返回UID、COS号、SOC号的长度，失败返回-1，如不是两代卡，返回0
	 */
	public abstract int transmit( int apduSend, byte[] apduRecv, byte[] uid);

	/**
	 * 获取卡ATS
	 * @return 卡ATS
	 */
	public abstract byte[] getAts();
	
	/**
	 * 获取卡UID
	 * @return 获取卡UID
	 */
	public abstract byte[] getUid();
	
	/**
	 * 检测是否检测到卡状态
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int waitRemove();
	
	/**
	 * 监听移卡
	 * @param ls 监听移卡接口
	 */
	public abstract void listenCardRemove(OnCardRemoveListener ls);
	
	/**
	 * area takes an Area value. The same area must be used for the read and write calls that
	 * follow.
	 */
	public abstract int verify(int area, byte[] key);
	
	/**
	 * data is the buffer that receives what is read.
	 */
	public abstract int read(int area, int addr,byte[] data);
	
	public abstract int write(int area, int addr, byte[] data);
	
	/**
	 * The listener reports the result through NFCListener codes: 0 means not found, 1 means found,
	 * and 2 means found and bound.
	 */
	public abstract int makeNFC( String strWifi,String strSSID,String strPsk,String strKey,int nMobile,NFCListener listener);
	
	/**
	 * 生成二维码
	 * @param strData 数据
	 * @param datalen 数据长度
	 */
	public abstract Bitmap makeQR( byte[] strData, int datalen);
	
	/**
	 * Area codes for verify, read and write on NTAG cards.
	 */
	public interface Area {
		int NTAG_AREA_USER = 0;  // Operation on USER area
		int NTAG_AREA_CONFIG = 1;  //Operation on CONFIG area
	}

}
