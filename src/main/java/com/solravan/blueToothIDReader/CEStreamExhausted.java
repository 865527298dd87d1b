/*
 * A message-less IOException subtype, so callers can catch it apart from other IOExceptions.
 */
package com.solravan.blueToothIDReader;

import java.io.IOException;

@SuppressWarnings("serial")
public class CEStreamExhausted extends IOException {
}
