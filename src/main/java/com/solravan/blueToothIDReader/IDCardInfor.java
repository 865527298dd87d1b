/*
 * A plain result holder that blueToothIDReader fills with decoded card text, photo bytes, a result
 * code, SDK labels and an optional signature key.
 */
package com.solravan.blueToothIDReader;

public class IDCardInfor{
	public String name;
	public String sex;
	public String birth;
	public String nation;
	public String address;
	public String department;
	public String iDNo;
	public String effectDate;
	public String expireDate;
	public String ReadType;
	public byte[] bmpFile;            // 照片
	/**
	 * Status code: "90" on success, "41" to "45" on the failure paths.
	 */
	public String result;
	public String SDKName;
	public String SDKVersion;
	public String key;                // 签名key
}
