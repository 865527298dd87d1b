/*
 * Reads an ID card through a reader reached by a pair of byte streams. readBaseMsg sends three
 * request frames in a fixed order (find, select, read) through command, which checks each reply's
 * header, length, XOR checksum and status byte. The read reply is split into 128 UTF-16LE text
 * characters and 1024 photo bytes. put writes the text fields into buffers the caller supplies,
 * and a native wlt2Bmp converts the photo. The object owns both streams until closeIDCardLib
 * closes them.
 */
package com.solravan.idCardBluDevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

// 二代证阅读器的连接：按公开帧协议找卡、选卡、读卡
public class publicSecurityIDCardLib {

	// GB 3304 民族名，代码01到56
	private static final String[] NATIONS = ("汉,蒙古,回,藏,维吾尔,苗,彝,壮,布依,朝鲜,满,侗,瑶,白,土家,哈尼,哈萨克,傣,黎,傈僳,佤,畲,高山,拉祜,水,东乡,纳西,景颇,柯尔克孜,土,"
			+ "达斡尔,仫佬,羌,布朗,撒拉,毛南,仡佬,锡伯,阿昌,普米,塔吉克,怒,乌孜别克,俄罗斯,鄂温克,德昂,保安,裕固,京,塔塔尔,独龙,鄂伦春,赫哲,门巴,珞巴,基诺").split(",");

	/**
	 * The input is wrapped in a DataInputStream so replies can be read as big-endian int and short
	 * values and as exact-length blocks.
	 */
	private DataInputStream in;
	private OutputStream out;

	public publicSecurityIDCardLib(InputStream in, OutputStream out) {
		this.in = new DataInputStream(in);
		this.out = out;
	}

	private static native int wlt2Bmp(byte[] wlt, byte[] bmp);

	/**
	 * 功能说明：读取身份证文字与照片
	 * 返回值说明：0成功，-1找卡失败，-2选卡失败，-3读卡失败
	 **/
	public int readBaseMsg(String libPath, byte[] bmpFile, byte[] name, byte[] sex,
			byte[] nation, byte[] birth, byte[] address, byte[] iDNo, byte[] department,
			byte[] effectDate, byte[] expireDate, byte[] pErrMsg) throws UnsupportedEncodingException {
		// Each step stops at its first failure with its own code; find must report status 0x9F,
		// while select and read must report 0x90.
		if (command(0x20, 0x01, 0x9F, 0) == null) {
			put(pErrMsg, "找卡失败");
			return -1;
		}
		if (command(0x20, 0x02, 0x90, 0) == null) {
			put(pErrMsg, "选卡失败");
			return -2;
		}
		// The read must return at least 1284 bytes: 4 leading bytes, 256 bytes of text from offset
		// 4, and 1024 photo bytes from offset 260.
		byte[] data = command(0x30, 0x01, 0x90, 1284);
		if (data == null) {
			put(pErrMsg, "读卡失败");
			return -3;
		}
		// Field widths in characters are name 15, sex 1, nation 2, birth 8, address 35, ID number
		// 18, department 15, and start and end dates 8 each, using 110 of the 128 characters;
		// trailing padding is kept.
		String text = new String(data, 4, 256, "UTF-16LE");
		put(name, text.substring(0, 15));
		put(sex, text.charAt(15) == '1' ? "男" : text.charAt(15) == '2' ? "女" : "未知");
		put(nation, nationName(text.substring(16, 18)));
		put(birth, text.substring(18, 26));
		put(address, text.substring(26, 61));
		put(iDNo, text.substring(61, 79));
		put(department, text.substring(79, 94));
		put(effectDate, text.substring(94, 102));
		put(expireDate, text.substring(102, 110));
		try {
			System.load(libPath);
			// The library is loaded on every call. The text fields are already filled by this
			// point, so a missing library or any return value other than 1 still gives -3.
			if (wlt2Bmp(Arrays.copyOfRange(data, 260, 1284), bmpFile) == 1) {
				return 0;
			}
		} catch (UnsatisfiedLinkError e) {
		}
		put(pErrMsg, "照片解码失败");
		return -3;
	}

	public void closeIDCardLib() throws IOException {
		in.close();
		out.close();
	}

	// 发命令，应答SW3为ok且数据有size字节时返回数据，否则null
	private byte[] command(int cmd, int para, int ok, int size) {
		try {
			// The request checksum is the XOR of the length bytes 00 03 with cmd and para; for
			// example, find (0x20, 0x01) gives 3^0x20^0x01 = 0x22.
			out.write(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0, 3, (byte) cmd,
					(byte) para, (byte) (3 ^ cmd ^ para) });
			out.flush();
			if (in.readInt() != 0xAAAAAA96 || in.read() != 0x69) {
				return null;
			}
			// n counts every byte after the length field, including the trailing checksum byte.
			int n = in.readUnsignedShort();
			byte[] body = new byte[n];
			in.readFully(body);
			// XORing both length bytes with the whole body must give 0. For example, n=4 with body
			// 00 00 90 94 gives 4^0x90 = 0x94, and 0x94^0x94 = 0.
			int check = n ^ n >> 8;
			for (byte b : body) {
				check ^= b;
			}
			// body[2] is the status byte; n < size+4 rejects replies whose data is shorter than
			// the caller needs.
			if ((check & 0xFF) != 0 || n < size + 4 || body[2] != (byte) ok) {
				return null;
			}
			// The data begins after the three status bytes and excludes the checksum, so its
			// length is n-4.
			return Arrays.copyOfRange(body, 3, n - 1);
		} catch (IOException e) {
			// I/O errors are turned into null, so readBaseMsg reports them as the failure code of
			// the current step instead of throwing.
			e.printStackTrace();
			return null;
		}
	}

	private static String nationName(String code) {
		try {
			// Codes "01" to "56" map to indexes 0 to 55. A non-numeric code or an out-of-range
			// code such as "00" throws a RuntimeException, which gives 其他.
			return NATIONS[Integer.parseInt(code) - 1] + "族";
		} catch (RuntimeException e) {
			return "其他";
		}
	}

	// 按调用方的 new String(buf, "Unicode") 写入字段
	private static void put(byte[] buf, String s) throws UnsupportedEncodingException {
		// Java's "Unicode" charset writes UTF-16 with a byte-order mark. The buffer is zeroed
		// first, so shorter text leaves zeros after it, and longer text is cut at the buffer
		// length.
		byte[] b = s.getBytes("Unicode");
		Arrays.fill(buf, (byte) 0);
		System.arraycopy(b, 0, buf, 0, Math.min(b.length, buf.length));
	}
}
