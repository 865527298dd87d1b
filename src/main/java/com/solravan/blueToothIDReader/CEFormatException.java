/*
 * An IOException subtype that only passes its message to IOException.
 */
package com.solravan.blueToothIDReader;

import java.io.IOException;

@SuppressWarnings("serial")
public class CEFormatException extends IOException {
	public CEFormatException(String msg) {
		super(msg);
	}
}
