package com.lvrenyang.qrcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.HashMap;
import java.util.Map;

/**
 * A QR code symbol, encoded by ZXing. ecc is 0, 1, 2 or 3 for the levels L, M, Q and H; the
 * version (type number) is 1 to 40.
 */
public class QRCode {

	private Boolean[][] modules;

	/**
	 * The smallest version that holds the text at this level, or 0 when none holds it.
	 */
	public static int getMinimumQRCodeTypeNumber(String text, int ecc) {
		try {
			// Version 0 lets the encoder pick the smallest version, whose number is read back
			// here.
			return encode(text, ecc, 0).getVersion().getVersionNumber();
		} catch (WriterException e) {
			// The encoder throws this when no version up to 40 holds the text at this level.
			return 0;
		}
	}

	/**
	 * The code at exactly this version, or null when the text does not fit in it.
	 */
	public static QRCode getFixedSizeQRCode(String text, int ecc, int version) {
		ByteMatrix matrix;
		try {
			matrix = encode(text, ecc, version).getMatrix();
		} catch (WriterException e) {
			return null;
		}
		QRCode code = new QRCode();
		// The matrix is square: version v has 17 + 4v modules a side, so version 1 has 21.
		code.modules = new Boolean[matrix.getHeight()][matrix.getWidth()];
		for (int y = 0; y < matrix.getHeight(); y++)
			for (int x = 0; x < matrix.getWidth(); x++)
				code.modules[y][x] = matrix.get(x, y) == 1;
		return code;
	}

	/**
	 * A version of 0 lets the encoder take the smallest that fits.
	 */
	private static com.google.zxing.qrcode.encoder.QRCode encode(String text,
			int ecc, int version) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Text goes in as UTF-8 bytes, so a character beyond ASCII uses more than one byte of
		// capacity.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		if (version > 0)
			hints.put(EncodeHintType.QR_VERSION, version);
		// An ecc outside 0 to 3 throws ArrayIndexOutOfBoundsException, which is not a
		// WriterException.
		return Encoder.encode(text, ErrorCorrectionLevel.values()[ecc], hints);
	}

	/**
	 * [row][column], true for a dark module.
	 */
	public Boolean[][] getModules() {
		return modules;
	}
}
