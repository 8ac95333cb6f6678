/* Stand-in for the maker's 2D-code decoder, which can't be had here: it hands on to ZXing. */
package com.lpcode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.detector.FinderPattern;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class CodeDecJni {

	/**
	 * Finds a QR code in the bitmap. Returns {text, or "" when none is found; the text's UTF-8
	 * bytes; int[19] with [0] the count of bytes and [11..18] the x,y of the code's corners}.
	 */
	public Object[] decode(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] param = new int[19];
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		Result result;
		try {
			result = new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
		} catch (Exception e) {
			return new Object[] { "", new byte[0], param };
		}
		byte[] bytes = result.getText().getBytes(StandardCharsets.UTF_8);
		param[0] = bytes.length;
		// Finder centres: bottom-left, top-left, top-right; the fourth corner completes the square.
		ResultPoint[] p = result.getResultPoints();
		float[][] c = { { p[1].getX(), p[1].getY() }, { p[2].getX(), p[2].getY() },
				{ p[2].getX() + p[0].getX() - p[1].getX(), p[2].getY() + p[0].getY() - p[1].getY() },
				{ p[0].getX(), p[0].getY() } };
		float cx = (c[0][0] + c[2][0]) / 2, cy = (c[0][1] + c[2][1]) / 2;
		// The centres sit 3.5 modules inside the code's corners.
		float module = p[1] instanceof FinderPattern ? ((FinderPattern) p[1]).getEstimatedModuleSize() : 0;
		for (int i = 0; i < 4; i++) {
			float dx = c[i][0] - cx, dy = c[i][1] - cy;
			float len = (float) Math.sqrt(dx * dx + dy * dy);
			float k = len == 0 ? 0 : 3.5f * module * (float) Math.sqrt(2) / len;
			param[11 + 2 * i] = Math.round(c[i][0] + dx * k);
			param[12 + 2 * i] = Math.round(c[i][1] + dy * k);
		}
		return new Object[] { result.getText(), bytes, param };
	}
}
