/*
 * Contract for turning contents into a BitMatrix of a given format and size, with optional hints.
 */
package com.evrara.apmservices.zxing;

import com.evrara.apmservices.zxing.common.BitMatrix;

import java.util.Map;

public interface BarcodeWriter {

	BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints);

}
