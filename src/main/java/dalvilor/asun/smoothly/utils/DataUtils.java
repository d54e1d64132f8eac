/*
 * Small static helpers for formatting money amounts, naming uploaded images, and turning Bitmaps
 * into JPEG bytes.
 */
package dalvilor.asun.smoothly.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class DataUtils {

	/** 去掉金额小数点后多余的0: "100.00" -> "100", "12.50" -> "12.5" */
	public static String getNoZeroFromPoint(String money) {
		// Text without a "." is returned unchanged, so "100" is never trimmed to "1".
		if (money == null || !money.contains(".")) {
			return money;
		}
		// First trailing zeros are removed, then a trailing dot: "100.00" becomes "100." and then
		// "100".
		return money.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	/** 上传图片的唯一文件名(七牛key), prefix为目录如 "votes/" */
	public static String getImageName(String prefix) {
		// Milliseconds followed by a UUID without dashes (32 hex characters) makes collisions
		// between uploads practically impossible.
		return prefix + System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "");
	}

	/** Bitmap转JPEG字节, bitmap为空时返回null */
	public static byte[] BitmapBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Always re-encodes as JPEG at quality 90, whatever the source format was.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
