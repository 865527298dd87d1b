/*
 * Places a card with fixed text and an all-zero 1024-byte photo on the stub reader, reads it
 * through blueToothIDReader as an app would, then prints every public String field of IDCardInfor
 * plus the photo length and the number of colours produced.
 */
package com.solravan.blueToothIDReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

// 示例：在替身阅读器上放一张卡，像应用那样读卡并打印
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {
	@Test
	public void readCard() throws Exception {
		// The format pads each field to its fixed width; "101" after the name is sex code 1
		// followed by nation code 01.
		new CardReaderStub("00:11:22:33:44:55", String.format("%-15s10119851231%-35s110101198512310012%-15s2016050120360501",
				"李四", "北京市海淀区中关村大街1号", "北京市公安局海淀分局"), new byte[1024]);
		blueToothIDReader reader = new blueToothIDReader();
		IDCardInfor info = reader.hdosBlueToothIDReader("com.solravan.demo", "demo", "00:11:22:33:44:55");
		for (Field f : IDCardInfor.class.getFields()) {
			if (f.getType() == String.class) {
				System.out.println(f.getName() + ": " + String.valueOf(f.get(info)).trim());
			}
		}
		System.out.println("bmpFile: " + info.bmpFile.length + " bytes, " + reader.convertByteToColor(info.bmpFile).length + " colours");
	}
}
