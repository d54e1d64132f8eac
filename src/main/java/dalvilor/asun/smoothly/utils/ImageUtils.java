/*
 * Static image helpers: sizing views through their layout params, drawing a string as a
 * black-and-white QR bitmap with ZXing, saving a bitmap, a downloaded file or a copied file under
 * external storage, and loading images into an ImageView with Glide. All three save paths build
 * the same target: the external storage root, the folder name, the current time in milliseconds,
 * "_capture" and the suffix, so each call writes a new file. saveFile and saveGifImage then
 * broadcast a media-scanner intent for that file. The Glide loaders accept a full URL or a
 * server-relative path, which they join to a fixed host prefix.
 */
package dalvilor.asun.smoothly.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.alrovik.bytheway.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class ImageUtils {

    /**
     * createCodeImage uses these for the encoder size, the pixel array and the bitmap. Because
     * they are static and not final, changing them changes every later code image. At 300 by 300
     * the array holds 90000 ints.
     */
    static int QR_WIDTH = 300;
    static int QR_HEIGHT = 300;

    /**
     * 动态设置滚动图片大小
     */
    public static void adapterSgreenImageView(ImageView view, int width, int height) {
        // The view's current layout params are edited in place, so the view must already have
        // params, which it normally gets from its parent. setLayoutParams applies the change, and
        // FIT_XY stretches the image to the new size without keeping its aspect ratio.
        ViewGroup.LayoutParams para = view.getLayoutParams();
        para.width = width;
        para.height = height;
        view.setLayoutParams(para);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public static void adapterSgreenView(View view, int width, int height) {
        ViewGroup.LayoutParams para = view.getLayoutParams();
        para.width = width;
        // A height of -1 becomes WRAP_CONTENT. ViewGroup.LayoutParams.MATCH_PARENT is also -1, so
        // this method cannot give a match-parent height, while WRAP_CONTENT itself (-2) passes
        // through unchanged.
        if (height == -1) {
            para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            para.height = height;
        }
        view.setLayoutParams(para);
    }

    public static Bitmap createCodeImage(String url) {
        try {

            // An empty url skips encoding and falls through to return null, as a WriterException
            // does, so callers must check the result for null.
            if (!StringUtils.isEmpty(url)) {

                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                /** 设置编码字符集 */
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

                /** 将设置好属性的hints对象作为参数添加到zxing的编码对象中*/
                BitMatrix codingParams = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

                // This is a row-major ARGB buffer in which module (x, y) goes to index QR_WIDTH *
                // y + x. For example, x = 5, y = 2 lands at 300 * 2 + 5 = 605. Set modules become
                // opaque black and unset ones opaque white.
                int[] pixelsData = new int[QR_WIDTH * QR_HEIGHT];

                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {

                        if (codingParams.get(x, y)) {
                            pixelsData[QR_WIDTH * y + x] = 0xff000000;
                        } else {
                            pixelsData[QR_WIDTH * y + x] = 0xffffffff;
                        }
                    }
                }

                Bitmap b = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                        Bitmap.Config.ARGB_8888);

                b.setPixels(pixelsData, 0, QR_WIDTH, 0, 0, QR_WIDTH,
                        QR_HEIGHT);

                return b;

            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * bm is always written as JPEG at quality 100, because Suf only ends the file name. The bitmap
     * is then passed to ImgBitmap.MyRecycle, and stream errors are thrown to the caller.
     */
    public static void saveFile(Context context, Bitmap bm, String Suf, String fileName) throws IOException {
        String ALBUM_PATH = Environment
                .getExternalStorageDirectory() + "/" + fileName + "/";

        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + System.currentTimeMillis() + "_capture" + Suf);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
        ImgBitmap.MyRecycle(bm);
        // The file is indexed for gallery apps by this broadcast, which is sent only after the
        // stream is closed, so the scanner sees the complete file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Downloads path with GET and a 6000 ms connect timeout, buffers the whole body in memory
     * through getByte, and writes the bytes unchanged instead of re-encoding them as saveFile
     * does.
     */
    public static void saveGifImage(Context context, String path, String Suf, String fileName) throws Exception {
        URL url = new URL(path);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        con.setConnectTimeout(6000);
        // A file is written only on status 200. Any other status returns without writing or
        // throwing, while network and file errors propagate.
        if (con.getResponseCode() == 200) {
            InputStream inputStream = con.getInputStream();

            byte[] bytes = getByte(inputStream);

            String ALBUM_PATH = Environment
                    .getExternalStorageDirectory() + "/" + fileName + "/";

            File dirFile = new File(ALBUM_PATH);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File myCaptureFile = new File(ALBUM_PATH + System.currentTimeMillis() + "_capture" + Suf);
            FileOutputStream fileOutputStream = new FileOutputStream(myCaptureFile);
            fileOutputStream.write(bytes);
            fileOutputStream.close();

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(myCaptureFile);
            intent.setData(uri);
            context.sendBroadcast(intent);

        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then closes the given stream, so the caller
     * must not close it again.
     */
    private static byte[] getByte(InputStream inputStream) throws Exception {

        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        byteArrayOutputStream.close();
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 复制文件
     *
     * @param oldPath String 原文件路径
     */
    public static void copyFile(String oldPath, String Suf, String fileName) {
        // If the source file is missing, nothing happens. Any exception is printed and swallowed,
        // so the caller gets no sign of failure. The copy uses a 1444-byte buffer and prints the
        // running byte total after each chunk.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                String ALBUM_PATH = Environment
                        .getExternalStorageDirectory() + "/" + fileName + "/";

                File dirFile = new File(ALBUM_PATH);
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                String newPath = ALBUM_PATH + System.currentTimeMillis() + "_capture" + Suf;
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("收藏失败");
            e.printStackTrace();

        }

    }


    /**
     * With an empty url, i_imr is set directly without Glide. A value containing "http" anywhere
     * is loaded as is, and anything else is appended to the host prefix with no separator, so a
     * relative path such as "/a.png" needs its own leading slash. i_imr also serves as the
     * placeholder and the error image.
     */
    public static void loadHeadIcon(Context mContext, String imageUrl, ImageView img) {
        if (!StringUtils.isEmpty(imageUrl)) {
            if (imageUrl.contains("http")) {
                Glide.with(mContext).load(imageUrl).error(R.drawable.i_imr).placeholder(R.drawable.i_imr).centerCrop().crossFade().into(img);
            } else {
                Glide.with(mContext).load("https://203.0.113.10:806" + imageUrl).error(R.drawable.i_imr).placeholder(R.drawable.i_imr).centerCrop().crossFade().into(img);

            }
        } else {
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.i_imr));
        }
    }

    /**
     * The url handling matches loadHeadIcon, but no placeholder or error image is set here;
     * default_icon is shown only for an empty url.
     */
    public static void loadNormalIconNoDefault(Context mContext, String imageUrl, ImageView img) {
        if (!StringUtils.isEmpty(imageUrl)) {
            if (imageUrl.contains("http")) {
                Glide.with(mContext).load(imageUrl).centerCrop().crossFade().into(img);
            } else {
                Glide.with(mContext).load("https://203.0.113.10:806" + imageUrl).centerCrop().crossFade().into(img);

            }
        } else {
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_icon));
        }
    }

    /**
     * default_icon serves as the placeholder and as the empty-url image, but unlike loadHeadIcon
     * no error image is set.
     */
    public static void loadNormalIcon(Context mContext, String imageUrl, ImageView img) {
        if (!StringUtils.isEmpty(imageUrl)) {
            if (imageUrl.contains("http")) {
                Glide.with(mContext).load(imageUrl).placeholder(R.drawable.default_icon).centerCrop().crossFade().into(img);
            } else {
                Glide.with(mContext).load("https://203.0.113.10:806" + imageUrl).placeholder(R.drawable.default_icon).centerCrop().crossFade().into(img);
            }
        } else {
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_icon));
        }
    }

    /**
     * The url handling matches loadHeadIcon, with i_iyz as the empty-url image, the placeholder
     * and the error image.
     */
    public static void loadSystemIcon(Context mContext, String imageUrl, ImageView img) {
        if (!StringUtils.isEmpty(imageUrl)) {
            if (imageUrl.contains("http")) {
                Glide.with(mContext).load(imageUrl).error(R.drawable.i_iyz).placeholder(R.drawable.i_iyz).centerCrop().crossFade().into(img);
            } else {
                Glide.with(mContext).load("https://203.0.113.10:806" + imageUrl).error(R.drawable.i_iyz).placeholder(R.drawable.i_iyz).centerCrop().crossFade().into(img);
            }
        } else {
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.i_iyz));
        }
    }

}
