package dalvilor.asun.smoothly.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import dalvilor.asun.smoothly.http.HttpUtil;

/**
 * 读取 file:// 或 http(s):// 图片(须在子线程调用)
 */
public class ImgBitmap {

	/** 读取图片的全部字节 */
	private static byte[] readBytes(String url) throws IOException {
		InputStream in = url.startsWith("file://") ? new FileInputStream(url.substring(7))
				: new URL(HttpUtil.url(url)).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** 按宽高缩小后解码, 失败返回null */
	public static Bitmap getBitmapByUrl(Context context, String url, int width, int height) {
		try {
			byte[] data = readBytes(url);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Doubles sample while both halved sides still meet the target. For 2000x3000 with a
			// 480x800 target: 1000x1500 passes, so sample becomes 2; 500x750 fails, so it stays 2
			// and decodes to 1000x1500.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// Returns null if the bytes cannot be decoded as an image.
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 上传用的图片字节: gif原样, 其余缩小后转JPEG */
	public static byte[] getByteByUrl(Context context, String url, int width, int height) {
		// The check ignores case. GIFs are returned raw so their animation survives; decoding and
		// re-encoding would keep only one frame.
		if (url.toLowerCase().contains(".gif")) {
			try {
				return readBytes(url);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		Bitmap bitmap = getBitmapByUrl(context, url, width, height);
		// BitmapBytes returns null for a null Bitmap, so a read or decode failure gives null here
		// too.
		byte[] bytes = DataUtils.BitmapBytes(bitmap);
		// The Bitmap is recycled right after compressing, so its pixel memory is freed immediately
		// instead of waiting for garbage collection.
		MyRecycle(bitmap);
		return bytes;
	}

	public static void MyRecycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
