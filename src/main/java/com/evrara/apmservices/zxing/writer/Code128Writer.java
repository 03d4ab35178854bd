/*
 * Encodes text as a Code 128 sequence of bars and spaces. encodeContents checks the characters,
 * then walks the input choosing code set 99 (digit pairs) when enough digits follow and set 100
 * otherwise. It emits a start or switch symbol at each change and keeps a weighted modulo-103
 * checksum, then appends the check and stop symbols. The symbol widths are expanded into a boolean
 * module array with appendPattern, and OneDimensionalWriter renders that array.
 */
package com.evrara.apmservices.zxing.writer;

import com.evrara.apmservices.zxing.BarcodeFormat;
import com.evrara.apmservices.zxing.EncodeHintType;
import com.evrara.apmservices.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * This object renders a CODE128 code as a BitMatrix.
 */
public final class Code128Writer extends OneDimensionalWriter {

	/**
	 * True when length digits start at start, where char 241 does not count as a digit but widens
	 * the window by one. For example, "12345" with length 4 gives true, while "123" with length 4
	 * stops at the end and fails the final check because 4 > 3.
	 */
	private static boolean isNumericRun(CharSequence value, int start, int length) {
		length += start;

		int lenValue = value.length();
		while (start < length && start < lenValue) {
			char c = value.charAt(start);
			if (c >= '0' && c <= '9') {
				start++;
			} else if (c == (char) 241) {
				length++;
				start++;
			} else {
				return false;
			}
		}

		return length <= lenValue;
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHintType, ?> hints) {
		if (format != BarcodeFormat.CODE_128) {
			throw new IllegalArgumentException("Can only encode CODE_128, but got " + format);
		}
		return super.encode(contents, format, width, height, hints);
	}

	@Override
	public boolean[] encodeContents(String contents) {
		int length = contents.length();

		// Input must be 1 to 80 characters, each printable ASCII from space to '~' or one of the
		// function characters 241 to 244.
		if (length < 1 || length > 80) {
			throw new IllegalArgumentException(
					"Contents length should be between 1 and 80 characters, but got " + length);
		}
		for (int i = 0; i < length; i++) {
			char c = contents.charAt(i);
			switch (c) {
			case (char) 241:
			case (char) 242:
			case (char) 243:
			case (char) 244:
				continue;
			}
			if (c < ' ' || c > '~') {
				throw new IllegalArgumentException("Bad character in input: " + c);
			}
		}

		int pos = 0;

		int checkSum = 0;
		int checkWeight = 1;

		int codeSet = 0;

		Collection<int[]> patterns = new ArrayList<int[]>();

		while (pos < length) {

			// Staying in set 99 needs only 2 more digits, but entering it needs 4, so "AB1234"
			// switches to 99 at the '1'.
			int newCodeSet = isNumericRun(contents, pos, codeSet == 99 ? 2 : 4) ? 99 : 100;

			int patternId;

			if (newCodeSet == codeSet) {
				char c = contents.charAt(pos);
				switch (codeSet) {
				case 100:
					// In set 100 the id is the char minus space, e.g. 'A' gives 33. The function
					// chars 241-244 go on to the shared mapping below.
					if (c < (char) 241) {
						patternId = c - ' ';
						pos++;
						break;
					}
				// This branch covers set 99 and the function characters in set 100. A digit pair
				// such as "42" becomes pattern 42 and advances pos by two.
				default:
					switch (c) {
					case (char) 241:
						patternId = 102;
						pos++;
						break;
					case (char) 242:
						patternId = 97;
						pos++;
						break;
					case (char) 243:
						patternId = 96;
						pos++;
						break;
					case (char) 244:
						patternId = 100;
						pos++;
						break;
					default:
						patternId = Integer.parseInt(contents.substring(pos, pos + 2));
						pos += 2;
						break;
					}
					break;
				}

			} else {
				// The first symbol is a start code, 104 for set 100 or 105 for set 99; later
				// changes emit 99 or 100 as a switch symbol. pos does not move here, so the same
				// character is encoded on the next pass.
				if (codeSet == 0) {
					patternId = newCodeSet == 100 ? 104 : 105;
				} else {
					patternId = newCodeSet;
				}
				codeSet = newCodeSet;
			}

			patterns.add(Code128Patterns.PATTERNS[patternId]);
			checkSum += patternId * checkWeight;
			// The start symbol and the first data symbol both have weight 1, because pos is still
			// 0 after the start symbol. For "AB" the sum is 104*1 + 33*1 + 34*2 = 205, and 205 %
			// 103 = 102.
			if (pos != 0) {
				checkWeight++;
			}
		}

		checkSum %= 103;

		patterns.add(Code128Patterns.PATTERNS[checkSum]);

		// Pattern 106 is the stop symbol and always comes last.
		patterns.add(Code128Patterns.PATTERNS[106]);

		// The first pass sums the widths so the array has exactly the needed size; the second
		// fills it, and each symbol begins with a bar (true).
		int codeWidth = 0;
		for (int[] pattern : patterns) {
			for (int width : pattern) {
				codeWidth += width;
			}
		}
		boolean[] result = new boolean[codeWidth];
		int offset = 0;
		for (int[] pattern : patterns) {
			offset += appendPattern(result, offset, pattern, true);
		}
		return result;
	}

}
