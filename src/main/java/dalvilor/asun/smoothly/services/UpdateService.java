/*
 * Started service that downloads an APK from the address in the Intent extra to app storage on a
 * worker thread, then opens the system installer on the saved file and stops itself.
 */
package dalvilor.asun.smoothly.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import dalvilor.asun.smoothly.http.HttpUtil;

/**
 * 下载新版本APK(Key_Down_Url)到外部存储, 下载完成后打开安装界面
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The address goes through HttpUtil.url before it is opened.
		final String downUrl = intent.getStringExtra("Key_Down_Url");
		// The download runs on a new thread because onStartCommand runs on the main thread, where
		// network I/O is not allowed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The fixed name means each download overwrites the previous update.apk in the
					// app-specific external directory.
					File apk = new File(getExternalFilesDir(null), "update.apk");
					InputStream in = new URL(HttpUtil.url(downUrl)).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					// 安装
					Intent install = new Intent(Intent.ACTION_VIEW);
					// The package-archive MIME type is what routes this file Uri to the installer.
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK is required when starting an activity from a Service context.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs after both success and IOException, so the service stops either way.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
