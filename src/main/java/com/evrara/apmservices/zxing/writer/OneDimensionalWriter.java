/*
 * Base class for 1D barcode writers. encode rejects empty contents and negative sizes, takes the
 * side margin from the MARGIN hint or getDefaultMargin, and asks the subclass's encodeContents for
 * a module array. renderResult then scales that array across a BitMatrix. A MARGIN hint that is
 * not an Integer fails the cast with ClassCastException.
 */
package com.evrara.apmservices.zxing.writer;

import com.evrara.apmservices.zxing.BarcodeFormat;
import com.evrara.apmservices.zxing.BarcodeWriter;
import com.evrara.apmservices.zxing.EncodeHintType;
import com.evrara.apmservices.zxing.common.BitMatrix;

import java.util.Map;

public abstract class OneDimensionalWriter implements BarcodeWriter {

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHintType, ?> hints) {
		if (contents.length() == 0) {
			throw new IllegalArgumentException("Found empty contents");
		}

		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + 'x' + height);
		}

		int sidesMargin = getDefaultMargin();
		if (hints != null) {
			Integer sidesMarginInt = (Integer) hints.get(EncodeHintType.MARGIN);
			if (sidesMarginInt != null) {
				sidesMargin = sidesMarginInt;
			}
		}

		boolean[] code = encodeContents(contents);
		return renderResult(code, width, height, sidesMargin);
	}

	/**
	 * @return a boolean array of horizontal pixels (false = white, true = black)
	 */
	public abstract boolean[] encodeContents(String contents);

	/**
	 * @return a {@code BitMatrix} representing a 1D barcode image.
	 */
	private static BitMatrix renderResult(boolean[] code, int width, int height, int sidesMargin) {
		// Example: 100 modules, margin 10 and width 300 give fullWidth 110, multiple 2 and
		// leftPadding (300 - 200) / 2 = 50. A width below fullWidth widens the output to fullWidth
		// with multiple 1, and the height is at least 1.
		int inputWidth = code.length;

		int fullWidth = inputWidth + sidesMargin;
		int outputWidth = Math.max(width, fullWidth);
		int outputHeight = Math.max(1, height);

		int multiple = outputWidth / fullWidth;
		int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

		BitMatrix output = new BitMatrix(outputWidth, outputHeight);

		// Each black module fills a full-height block multiple pixels wide; white modules are left
		// unset.
		for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
			if (code[inputX]) {
				output.setRegion(outputX, 0, multiple, outputHeight);
			}
		}

		return output;
	}

	/**
	 * Writes runs of alternating color starting with startColor and returns the number of modules
	 * written. For example, {2,1,2} starting true writes true, true, false, true, true and returns
	 * 5.
	 */
	protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
		int length = 0;
		for (int i = 0; i < pattern.length; i++) {
			int count = pattern[i];
			for (int j = 0; j < count; j++) {
				target[pos++] = startColor;
			}
			length += count;
			startColor = !startColor;
		}
		return length;
	}

	public int getDefaultMargin() {
		return 10;
	}
}
