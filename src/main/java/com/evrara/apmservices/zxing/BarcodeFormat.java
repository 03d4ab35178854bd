package com.evrara.apmservices.zxing;

/**
 * Barcode formats known to the writer. Only Code 128 is written.
 */
public enum BarcodeFormat {
	CODE_128
}
