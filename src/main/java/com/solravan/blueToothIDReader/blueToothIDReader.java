/*
 * Reads one identity card per call over a Bluetooth serial (SPP) link and returns the data in an
 * IDCardInfor. hdosBlueToothIDReader opens the link through connect and has
 * publicSecurityIDCardLib fill fixed byte buffers held as fields. It then decodes them, optionally
 * attaches a signature key, and closes the link through disConnect before any return that follows
 * a successful connect. The socket is static, so all instances share it, and blueToothState lets
 * disConnect close it only once. convertByteToColor is a separate helper that packs RGB byte
 * triples into opaque ARGB ints.
 */
package com.solravan.blueToothIDReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.solravan.idCardBluDevice.publicSecurityIDCardLib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.UUID;

public class blueToothIDReader {

	/**
	 * Holds the return value of the last readBaseMsg call; a negative value means the read failed.
	 */
	int re = 0;
	String Key = null;
	/**
	 * Because this is static, separate instances share and overwrite one socket.
	 */
	public static BluetoothSocket btSocket; // 蓝牙串口通信
	/**
	 * This is true only between a successful connect and the next disConnect.
	 */
	boolean blueToothState = false; // 串口连接的状态
	private publicSecurityIDCardLib iDCardDevice; // 连接阅读器对象

	/**
	 * The reader library writes into these buffers. Their sizes cap the bytes each field can hold,
	 * and the same arrays are reused on every call.
	 */
	private byte[] pErrMsg = new byte[20];         // 读取返回的错误信息
	private byte[] name = new byte[32];            // 姓名
	private byte[] sex = new byte[6];              // 性别
	private byte[] birth = new byte[18];           // 出生日期
	private byte[] nation = new byte[12];          // 民族
	private byte[] address = new byte[72];         // 地址
	private byte[] department = new byte[32];      // 签发机关
	private byte[] iDNo = new byte[38];            // 身份证号
	private byte[] effectDate = new byte[18];      // 身份证起始日期
	private byte[] expireDate = new byte[18];      // 身份证终止日期
	private byte[] bmpFile = new byte[38556];      // 照片

	/**
	 * 功能说明：通过蓝牙方式读取身份证信息
	 * 返回值说明：返回值参见IDCardInfor类 输入参数说明：packageName：调用应用的包名
	 * source：参与签名的附加字符串，为空时不生成key bluetoothAddress：需要读取设备的蓝牙MAC地址
	 **/
	public IDCardInfor hdosBlueToothIDReader(String packageName, String source,
			String bluetoothAddress) {
		IDCardInfor idCardInfor = new IDCardInfor();
		idCardInfor.SDKVersion = "V15.8.26";     // SDK 版本号
		idCardInfor.SDKName = "iDR100RD";        // SDK 名字
		idCardInfor.ReadType = "blueTooth";      // SDK 读取类型

		// Every return carries a result code: 41 here, 42 when connect fails, 43 to 45 for
		// negative read codes, and 90 otherwise.
		if (bluetoothAddress == null) {
			idCardInfor.result = "41";      // 参数错误：蓝牙地址为空
			return idCardInfor;
		}
		if (!connect(bluetoothAddress)) {
			idCardInfor.result = "42";      // 连接阅读器失败
			return idCardInfor;
		}
		String libPath = "/data/data/" + packageName + "/lib/libwlt2bmp.so";
		try {
			re = iDCardDevice.readBaseMsg(libPath, bmpFile, name, sex, nation,
					birth, address, iDNo, department, effectDate, expireDate,
					pErrMsg);
			// The link is closed before any failure return. -1 and -2 get their own codes, and
			// every other negative value maps to 45.
			if (re < 0) {
				disConnect();
				if (re == -1) {
					idCardInfor.result = "43";
					return idCardInfor;
				} else if (re == -2) {
					idCardInfor.result = "44";
					return idCardInfor;
				} else {
					idCardInfor.result = "45";    // 读卡失败
					return idCardInfor;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			idCardInfor.result = "90";                                  // 读卡成功
			// Each buffer is decoded whole with the UTF-16 "Unicode" charset, so string length
			// follows the buffer size, not the text actually read.
			idCardInfor.name = new String(name, "Unicode");             // 姓名
			idCardInfor.sex = new String(sex, "Unicode");               // 性别
			idCardInfor.nation = new String(nation, "Unicode");         // 民族
			idCardInfor.birth = new String(birth, "Unicode");           // 生日
			idCardInfor.address = new String(address, "Unicode");       // 住址
			idCardInfor.iDNo = new String(iDNo, "Unicode");             // 身份号
			idCardInfor.department = new String(department, "Unicode"); // 签发机关
			idCardInfor.effectDate = new String(effectDate, "Unicode"); // 起始日期
			idCardInfor.expireDate = new String(expireDate, "Unicode"); // 终止日期
			// The reader's own photo buffer is handed out, not a copy, so a later read on this
			// instance writes into the same array.
			idCardInfor.bmpFile = bmpFile;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// key is set only when source is given and signing succeeds; any exception thrown while
		// signing is caught and leaves key null.
		if (source != null) {
			try {
				Random rand = new Random();
				// Picks 0 or 1 at random. The same index selects the RSAUtilsJS signing key and
				// the prefix, so the prefix records which index was used.
				int index = rand.nextInt(2);
				String str;
				String rsaEnd;
				switch (index) {
				case 0:
					str = new String(name, "Unicode") + new String(iDNo, "Unicode") + source;

					rsaEnd = RSAUtilsJS.MD5WithRSA(str, index);
					idCardInfor.key = "0301" + rsaEnd;
					break;
				case 1:
					str = new String(name, "Unicode") + new String(iDNo, "Unicode") + source;

					rsaEnd = RSAUtilsJS.MD5WithRSA(str, index);
					idCardInfor.key = "0302" + rsaEnd;
				}
			} catch (Exception e) {
			}
		} else {
			idCardInfor.key = null;
		}
		// The success path closes the link here; the failure paths above already closed it.
		disConnect();
		return idCardInfor;
	}

	/**
	 * 功能说明：连接阅读器
	 * 返回值说明：成功为true，失败为false
	 **/
	private boolean connect(String device) {
		// 串口服务(SPP)的标准UUID
		String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

		UUID uuid = UUID.fromString(SPP_UUID);

		BluetoothDevice btDev;
		// 创建BluetoothDevice实例化，并通过remoteAddress获取远程蓝牙设备
		btDev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device);

		// 通过UUID创建BluetoothSocket并连接
		try {
			btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
			btSocket.connect();

			// The flag and the reader object are set only after connect returns, so a failed
			// attempt leaves blueToothState false.
			blueToothState = true;

			iDCardDevice = new publicSecurityIDCardLib( // 声明阅读器对象
					btSocket.getInputStream(), btSocket.getOutputStream());

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				// Closes a created socket so a failed attempt leaves it closed; any error from
				// close is ignored.
				if (btSocket != null) {
					btSocket.close(); // 关闭未连上的串口
				}
			} catch (IOException e1) {
			}
			return false;
		}
	}

	     /** 
	     *功能说明：断开阅读器的连接
	     **/
	    private void disConnect()
	    {  
	        try {
	                // Clearing the flag before close stops a second call from closing again, even
	                // if close throws.
	                if(btSocket != null && blueToothState)
	                 {   
	                    blueToothState = false; 
	                    btSocket.close();
	                    // If btSocket.close throws, closeIDCardLib is skipped.
	                    iDCardDevice.closeIDCardLib();
	                 }   
	          }catch (IOException e) {    
	               e.printStackTrace();     
	          }
	    }

	 /** 
	    *功能说明：将图片转化成RGB值
	    **/
	 public int[] convertByteToColor(byte[] data){
         int size = data.length;
         // Empty input returns null rather than an empty array.
         if (size == 0) {
                  return null;
         }
        
         boolean arg = false;
         if (size % 3 != 0) {
                  arg = true;
         }
         // Makes one color per full 3-byte group, plus one when bytes are left over. For example,
         // 7 bytes give 2 + 1 = 3 colors.
         int[] color = new int[(size / 3) + (arg ? 1 : 0)];
        
         if (arg) {
                  for (int i = 0; i < color.length - 1; i++) {
                           // Packs bytes as R, G, B into an opaque ARGB int. The masks strip sign
                           // extension, so bytes 0x12, 0xFF, 0x56 give 0xFF12FF56.
                           color[i] = ((data[i * 3] << 16) & 0x00FF0000) | ((data[i * 3 + 1] << 8) & 0x0000FF00) | (data[i * 3 + 2] & 0x000000FF) | 0xFF000000;
                  }
                  // The final slot is opaque black, and the one or two leftover bytes are not
                  // used.
                  color[color.length - 1] = 0xFF000000;
         } else {
                  for (int i = 0; i < color.length; i++) {
                           color[i] = ((data[i * 3] << 16) & 0x00FF0000) | ((data[i * 3 + 1] << 8) & 0x0000FF00) | (data[i * 3 + 2] & 0x000000FF) | 0xFF000000;
                  }
         }
        
         return color;
	 }
}
