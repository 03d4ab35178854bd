package com.evrara.apmservices.zxing;

/**
 * Encoding hints: CHARACTER_SET (a String, not read by the 1-D writer) and MARGIN (an Integer,
 * the quiet zone in modules for both sides together).
 */
public enum EncodeHintType {
	CHARACTER_SET,
	MARGIN
}
