package com.lvrenyang.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.qrcode.decoder.Decoder;

import org.junit.Test;

public class QRCodeTest {

	@Test
	public void versionsFollowTheLevelAndTheModulesDecodeToTheText() throws Exception {
		// 11 letters fit version 1 at level L (0), but need version 2 at level H (3)
		assertEquals(1, QRCode.getMinimumQRCodeTypeNumber("HELLO WORLD", 0));
		assertEquals(2, QRCode.getMinimumQRCodeTypeNumber("HELLO WORLD", 3));
		assertNull(QRCode.getFixedSizeQRCode("HELLO WORLD", 3, 1));

		Boolean[][] modules = QRCode.getFixedSizeQRCode("HELLO WORLD", 3, 3).getModules();
		assertEquals(29, modules.length);
		BitMatrix bits = new BitMatrix(29);
		for (int row = 0; row < 29; row++)
			for (int column = 0; column < 29; column++)
				if (modules[row][column])
					bits.set(column, row);
		DecoderResult result = new Decoder().decode(bits);
		assertEquals("HELLO WORLD", result.getText());
		assertEquals("H", result.getECLevel());
		// read as it stands, not mirrored
		assertNull(result.getOther());
	}
}
