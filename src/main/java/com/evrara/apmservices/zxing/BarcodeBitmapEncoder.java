/*
 * Converts text into an Android barcode bitmap. encodeBitmap adds a UTF-8 character-set hint only
 * when some character is above 0xFF, then calls encode, which builds a new writer for the format
 * (only CODE_128 is handled) and returns its BitMatrix. Each matrix cell is then painted black or
 * white into an ARGB_8888 bitmap. Null contents, or an IllegalArgumentException from encoding,
 * produce null instead of an exception.
 */
package com.evrara.apmservices.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evrara.apmservices.zxing.common.BitMatrix;
import com.evrara.apmservices.zxing.writer.Code128Writer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Renders barcodes as bitmaps.
 */
public final class BarcodeBitmapEncoder implements BarcodeWriter {

	/**
	 * A new writer is built on each call; any format other than CODE_128 throws, and encodeBitmap
	 * turns that into a null bitmap.
	 */
	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHintType, ?> hints) {
		BarcodeWriter writer;
		switch (format) {
		case CODE_128:
			writer = new Code128Writer();
			break;
		default:
			throw new IllegalArgumentException("No encoder available for format " + format);
		}
		return writer.encode(contents, format, width, height, hints);
	}

	public static Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height) {
		if (contents == null) {
			return null;
		}

		Map<EncodeHintType, Object> hints = null;
		// The result is null unless some character is above 0xFF, so plain Latin-1 text such as
		// "café" gets no hints map at all.
		String encoding = getCharacterSet(contents);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}

		BitMatrix result;
		try {
			BarcodeBitmapEncoder encoder = new BarcodeBitmapEncoder();
			result = encoder.encode(contents, format, width, height, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format or contents
			return null;
		}
		int widthBarcode = result.width();
		int heightBarcode = result.height();
		// Pixels are laid out row by row, so cell (x, y) lands at index y * widthBarcode + x, the
		// stride that setPixels is given below.
		int[] pixels = new int[widthBarcode * heightBarcode];
		for (int y = 0; y < heightBarcode; y++) {
			int offset = y * widthBarcode;
			for (int x = 0; x < widthBarcode; x++) {
				pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(widthBarcode, heightBarcode, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, widthBarcode, 0, 0, widthBarcode, heightBarcode);
		return bitmap;
	}

	private static String getCharacterSet(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
}
