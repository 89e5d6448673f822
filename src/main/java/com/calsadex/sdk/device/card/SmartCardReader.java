package com.calsadex.sdk.device.card;

import com.calsadex.sdk.device.Device;

/**
 * 接触式IC 卡读卡器
 * 
 * 操作流程： open------>powerOn------->transmit------->powerOff------->close
 * 
 */
public abstract class SmartCardReader extends Device {
	/**
	 * 所有接触型卡槽插入卡完成
	 */
	public static final int EVENT_SMARTCARD_READY = 1;
	/**
	 * 指定卡槽移卡
	 */
	public static final int EVENT_SMARTCARD_NOT_READY = 2;
	/**
	 * A TYPE CPU 卡
	 */
	public static final int CONTACT_CARD_TYPE_A_CPU = 0;
	/**
	 * B TYPE CPU 卡
	 */
	public static final int CONTACT_CARD_TYPE_B_CPU = 256;
	/**
	 * 4442 卡
	 */
	public static final int CONTACT_CARD_TYPE_4442 = 1;
	/**
	 * 4428 卡
	 */
	public static final int CONTACT_CARD_TYPE_4428 = 2;
	/**
	 * AT24C02卡
	 */
	public static final int CONTACT_CARD_TYPE_AT24C02 = 3;
	/**
	 * AT88SC102 卡
	 */
	public static final int CONTACT_CARD_TYPE_AT88SC102 = 4;
	/**
	 * AT88SC1604 卡
	 */
	public static final int CONTACT_CARD_TYPE_AT88SC1604 = 5;
	/**
	 * AT88SC1608 卡
	 */
	public static final int CONTACT_CARD_TYPE_AT88SC1608 = 6;
	
	/**
	 * AT88SC153卡
	 */
	public static final int CONTACT_CARD_TYPE_AT88SC153 = 7;
	/**
	 * AT24C16 卡
	 */
	public static final int CONTACT_CARD_TYPE_AT24C16 = 8;
	/**
	 * One past the last memory card type, since AT24C16 is 8. CONTACT_CARD_TYPE_B_CPU, at 256,
	 * lies outside the 0 to 8 range.
	 */
	public static final int CONTACT_CARD_TYPE_MAX = 9;
	
	
	/**
	 * Key type selectors for card authentication.
	 */
	public static final int KEY_TYPE_A = 1;
	public static final int KEY_TYPE_B = 2;


	/**
	 * Slot supply voltage codes are bytes from 1 to 3, given as 1.8V, 3V and 5V.
	 */
	public interface SlotVolt
	{	
		/**
		 * 1.8V only valid for contactless or contact card reader with smart card.
		 */
		public static final byte MODE_1_8_VOLT = 1;
		
		/**
		 * 3V only
		 */
		public static final byte MODE_3_VOLT = 2;
		
		/**
		 * 5V only
		 */
		public static final byte MODE_5_VOLT = 3;
	}
	
	/**
	 * Write keys run from 0x00 to 0x07 and read keys from 0x08 to 0x0F. Each read code is its
	 * write code plus 8, for example USER_WR3 0x03 and USER_RD3 0x0B. Codes from 0x10 up are not
	 * user keys.
	 */
	public interface MemoryKeyType
    {
		public static final int USER_WR0 = 0X00;
		
		public static final int USER_RD0 = 0X08;
		
		public static final int USER_WR1 = 0X01;
		
		public static final int USER_RD1 = 0X09;
		
        public static final int USER_WR2 = 0X02;

        public static final int USER_RD2 = 0X0A;

        public static final int USER_WR3 = 0X03;

        public static final int USER_RD3 = 0X0B;

        public static final int USER_WR4 = 0X04;

        public static final int USER_RD4 = 0X0C;

        public static final int USER_WR5 = 0X05;

        public static final int USER_RD5 = 0X0D;

        public static final int USER_WR6 = 0X06;

        public static final int USER_RD6 = 0X0E;

        public static final int USER_WR7 = 0X07;

        public static final int USER_RD7 = 0X0F;

        public static final int INIT_AUTH = 0X10;

        public static final int VERIFY_AUTH = 0X11;

        public static final int MAIN = 0X12;
        
        public static final int EZ1 = 0X13;
        
        public static final int EZ2 = 0X14;
    }

    /**
     * Area codes for the memType argument of read and write.
     */
    public interface MemoryCardArea
    {
    	/**
		 * 4428's main area
		 */
        public static final int MAIN = 0;
         
        /**
		 *  at24c64 pretected area
		 */
        public static final int PROTECTED = 1;
         
        /**
		 * at24c64 security area
		 */
        public static final int SECURITY = 2;
         
        /**
		 * at24c64 config area
		 */
        public static final int CONFIG = 3;

        /**
         * User area n has code 4 + n, for example USER0 is 4 and USER7 is 11.
         */
        public static final int USER0 = 4;

        public static final int USER1 = 5;

        public static final int USER2 = 6;

        public static final int USER3 = 7;

        public static final int USER4 = 8;

        public static final int USER5 = 9;

        public static final int USER6 = 10;

        public static final int USER7 = 11;
    }

	/**
	 * Used by listenerForCard. The order is event, then slot, then param, which is the reverse of
	 * SCReaderListener.
	 */
	public interface SmartCardReaderForCardListener
	{		
		/**
		 * 回调接口
		 * @param event 事件类型
		 * @param slotIndex 卡槽序号
		 * @param param 参数
		 */
		public void onNotify(int event, int slotIndex, int param);
	}
	
	/**
	 * Used by open. The order is slot first, then event.
	 */
	public interface SCReaderListener
	{		
		/**
		 * 回调接口
		 * @param slot 卡槽序号
		 * @param event 事件类型
		 */
		public void notify( int slot, int event);
	}
	
	/**
	 * 构造函数
	 */
	protected SmartCardReader()
	{
		// Device type code for the contact IC reader. The contactless reader uses 0 and the camera
		// scanner uses 24.
		mType = 3;	
	}
	
	/**
	 * 打开指定卡槽接触IC卡读卡器设备
	 * @param index 卡槽序号	0~254
	 * @param listener 卡槽事件回调
	 * @return 成功返回0，失败返回其他错误码                                                                                        
	 */     
	public abstract int open(int index, SCReaderListener listener);
	
	/**
	 * 复位指定卡槽中卡
	 * @param index 卡槽序号
	 * @param aReset 保存复位返回ATR信息
	 * @return 成功返回 aReset ATR的长度；失败返回负的错误码
	 */
	public abstract int powerOn(int index, byte[] aReset);
	
	/**
	 * 关闭指定卡槽中卡电源
	 * @param index 卡槽序号
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int powerOff(int index);
	
	/**
	 * 关闭指定卡槽
	 * @param index 卡槽序号
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int close(int index);
	
	/**
	 * 向指定卡槽中发送数据
	 * @param index 卡槽序号
	 * @param aTPDUSend 数据
	 * @param aTPDURecv 输出数据
	 * @return > 0 时，为返回的数据长度；     < 0 时，为返回值错误码
	 */
	public abstract int transmit(int index, byte[] aTPDUSend, byte[] aTPDURecv);
	
	/**
	 * Sets the configuration of one slot, chosen by slot index.
	 */
	public abstract int setSlotInfo(int index, SmartCardSlotInfo si);
	
	/**
	 * Reads back the configuration of one slot, chosen by slot index.
	 */
	public abstract SmartCardSlotInfo getSlotInfo(int index);
	
	/**
	 * Indexes of the slots currently open through open(index, listener).
	 */
	public abstract int[] getOpenedSlotIndexes();
	
	/**
	 *  用于EMV认证，卡槽页面轮询
	 * @param index 卡槽索引
	 * @param millisecond 单位：毫秒
	 * @return int
	 */
	public abstract int waitForCard(int index, int millisecond);
	
	/**
	 *  用于EMV认证，卡槽页面监听
	 * @param index 卡槽索引
	 * @param modes 卡类型
	 * @param listener 卡槽状态触发回调
	 * @return int
	 */
	public abstract int listenerForCard(int index, int modes,SmartCardReaderForCardListener listener);
	
	/**
	 *  获取卡ATR
 	 * @return ATR
	 */
	public abstract  ATR getATR();
	
	/**
	 *  查询卡状态
	 * @param index 卡槽索引
	 * @return 返回1，表示卡已准备；返回0，表示此卡槽没有卡；返回负数表示卡槽索引无效
	 */
	public abstract int isCardReady(int index);

	/**
	 *  OM3900 专用函数，返回最大可用卡槽编号，即实际卡槽数目-1
 	 * @return 成功：返回大于或等于０；失败：返回负数
	 */
	public abstract int queryMaxSlotNumber();
	
	/**
	 *  OM3900 专用函数，查询卡槽是否插卡
	 * @param index 卡槽索引
	 * @return > 0 时，卡槽中有卡
	  			  = 0 时，卡槽中无存
	  			  < 0 时，其他错误代码
	 */
	public abstract int queryPresence(int index);
	
	/**
	 *  OM3900 专用函数， 锁定读卡器
	 * @param index 卡槽索引
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int lock(int index);
		
	/**
	 *  OM3900 专用函数， 解锁读卡器
	 * @param index 卡槽索引
	 * @return 成功返回0，失败返回其他错误码
	 */
	public abstract int unlock(int index);
		

	/**
	 *  取消寻卡
	 * @param index 卡槽索引
	 */
	public abstract void cancle(int index);
	
	/**
	 *  卡片密码认证
	 * @param index 卡槽索引
	 * @param verifyBytes 卡片密码认证数据
	 * @param cmdVerify   卡片密码认证命令
	 */
	public abstract int verify(int index, byte[] verifyBytes, int cmdVerify);
	
	/**
	 *  读卡片数据
	 * @param index 卡槽索引
	 * @param memType 存储区类型
	 * @param addrOffset  数据地址
	 * @param bData 返回数据
	 * @return
	 */
	public abstract int read(int index, int memType, int addrOffset, byte[] bData);
	
	/**
	 *  写卡片数据
	 * @param index 卡槽索引
	 * @param memType 存储区类型
	 * @param addrOffset  数据地址
	 * @param bData 写入数据
	 * @return
	 */
	public abstract int write(int index, int memType, int addrOffset, byte[] bData);
	
	/**
	 *  获取当前卡槽的卡类型
     *  
     * @return
	 */
	public abstract int getCardType(int index);
	
	public abstract int setSpecialApdu(int value);
}
