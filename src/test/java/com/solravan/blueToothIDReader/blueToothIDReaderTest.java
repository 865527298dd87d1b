/*
 * Robolectric tests run blueToothIDReader against CardReaderStub at one Bluetooth address. They
 * cover a full read with a signature check against public keys listed in README.md, unknown sex
 * and nation codes without a signing source, the three connection failure results, and the
 * photo-to-colour conversion. Each read starts a new stub thread that holds a freshly randomised
 * photo.
 */
package com.solravan.blueToothIDReader;

import static org.junit.Assert.*;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class blueToothIDReaderTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private static final String DEMO = "com.solravan.demo";
	private final byte[] photo = new byte[1024];
	private final blueToothIDReader reader = new blueToothIDReader();

	// 放一张卡再读，sexAndNation 为性别与民族代码
	private IDCardInfor read(String sexAndNation, String source) throws Exception {
		// A fresh random photo for each read means the bmpFile comparison cannot pass on data left
		// from an earlier read.
		new Random().nextBytes(photo);
		// sexAndNation fills three characters, one for sex and two for nation; for example, "229"
		// gives sex 2 and nation code 29, which is NATIONS[28].
		new CardReaderStub(ADDRESS, String.format("%-15s%s19900101%-35s11010119900101123X%-15s2015010120350101",
				"张三", sexAndNation, "北京市东城区", "北京市公安局"), photo);
		return reader.hdosBlueToothIDReader(DEMO, source, ADDRESS);
	}

	// README 里前缀 prefix 下的公钥
	private static RSAPublicKey publicKey(String prefix) throws Exception {
		String readme = new String(Files.readAllBytes(Paths.get("README.md")), "UTF-8");
		// The prefix is expected to be 4 characters, so adding 6 skips the prefix and ": "; the
		// next 128 characters are read as a Base64 X.509 public key.
		int at = readme.indexOf(prefix + ": ") + 6;
		return (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(readme.substring(at, at + 128), Base64.DEFAULT)));
	}

	@Test
	public void readsCard() throws Exception {
		IDCardInfor info = read("229", "abc");
		assertEquals("90", info.result);
		// The name keeps its padding to 15 characters, because the reader does not trim it.
		assertEquals("张三             11010119900101123X20150101-20350101",
				info.name + info.iDNo + info.effectDate + "-" + info.expireDate);
		assertEquals("女", info.sex.trim());
		assertEquals("柯尔克孜族", info.nation);
		// Only the first 1024 bytes of bmpFile are compared with the photo.
		assertArrayEquals(photo, Arrays.copyOf(info.bmpFile, 1024));
		// The first 4 characters of key select the README key, and the rest must verify only
		// against name + iDNo + source in GBK.
		RSAPublicKey key = publicKey(info.key.substring(0, 4));
		assertTrue(SignUtil.verify(key, info.key.substring(4), (info.name + info.iDNo + "abc").getBytes("GBK")));
		assertFalse(SignUtil.verify(key, info.key.substring(4), "abc".getBytes("GBK")));
	}

	@Test
	public void readsUnknownCodesWithoutKey() throws Exception {
		// Sex '9' is neither 1 nor 2, and nation "5x" does not parse as a number; the null source
		// gives a null key.
		IDCardInfor info = read("95x", null);
		assertEquals("未知", info.sex);
		assertEquals("其他", info.nation.trim());
		assertNull(info.key);
	}

	@Test
	public void stopsRead() throws Exception {
		// A null address gives 41, a reader with no card gives 43, and a reader whose socket is
		// already closed gives 42.
		assertEquals("41", reader.hdosBlueToothIDReader(DEMO, null, null).result);
		new CardReaderStub(ADDRESS, null, null);
		assertEquals("43", reader.hdosBlueToothIDReader(DEMO, null, ADDRESS).result);
		ShadowBluetoothDevice.reset();
		new CardReaderStub(ADDRESS, null, null).socket.close();
		assertEquals("42", reader.hdosBlueToothIDReader(DEMO, null, ADDRESS).result);
	}

	@Test
	public void convertsPhotoToColors() {
		// Each 3 bytes become one 0xFFRRGGBB colour; the single leftover byte gives a trailing
		// 0xFF000000, and empty input gives null.
		byte[] rgb = { 1, (byte) 0x80, (byte) 0xFF, 5 };
		assertArrayEquals(new int[] { 0xFF0180FF, 0xFF000000 }, reader.convertByteToColor(rgb));
		assertArrayEquals(new int[] { 0xFF0180FF }, reader.convertByteToColor(new byte[] { 1, (byte) 0x80, (byte) 0xFF }));
		assertNull(reader.convertByteToColor(new byte[0]));
	}
}
