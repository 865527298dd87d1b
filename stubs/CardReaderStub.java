/* 替身：蓝牙二代证阅读器。接在 Robolectric 的蓝牙串口另一端，按公开帧协议应答找卡、选卡、读卡 */
package com.solravan.blueToothIDReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Unlike a real reader, this stub never checks the header, length or checksum of incoming frames,
 * looks only at bytes 7 and 8, and answers every non-0x20 command with the card data.
 */
public class CardReaderStub extends Thread {
	public final BluetoothSocket socket;  // close() 即阅读器关机
	private final ShadowBluetoothSocket shadow;
	private byte[] card;                  // 读卡应答的数据，null 为无卡

	// text：卡上依次排好的文字字段，null 为无卡；photo：1024字节照片
	public CardReaderStub(String address, String text, byte[] photo) throws IOException {
		socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		shadow = Shadow.extract(socket);
		if (text != null) {
			card = new byte[1284];
			card[0] = 1;  // 文字长度256
			card[2] = 4;  // 照片长度1024
			System.arraycopy(String.format("%-128s", text).getBytes("UTF-16LE"), 0, card, 4, 256);
			System.arraycopy(photo, 0, card, 260, 1024);
		}
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		byte[] frame = new byte[10];
		DataInputStream in = new DataInputStream(shadow.getOutputStreamSink());
		try {
			while (true) {
				in.readFully(frame);
				if (card == null) {
					answer(0x80, new byte[4]);  // 找卡失败
				} else if (frame[7] == 0x20) {
					answer(frame[8] == 1 ? 0x9F : 0x90, new byte[frame[8] * 4]);  // 找卡、选卡
				} else {
					answer(0x90, card);
				}
			}
		} catch (IOException e) {
			// SDK 断开了连接
		}
	}

	private void answer(int sw3, byte[] data) throws IOException {
		int n = data.length + 4;
		byte[] frame = Arrays.copyOf(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69,
				(byte) (n >> 8), (byte) n, 0, 0, (byte) sw3 }, n + 7);
		System.arraycopy(data, 0, frame, 10, data.length);
		for (int i = 5; i < n + 6; i++) {
			frame[n + 6] ^= frame[i];
		}
		shadow.getInputStreamFeeder().write(frame);
		shadow.getInputStreamFeeder().flush();
	}
}
