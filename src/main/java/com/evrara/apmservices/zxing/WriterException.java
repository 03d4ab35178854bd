package com.evrara.apmservices.zxing;

/**
 * Failure to write a barcode. Unchecked, so callers may catch it around any encode call.
 */
public final class WriterException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WriterException(String message) {
		super(message);
	}
}
