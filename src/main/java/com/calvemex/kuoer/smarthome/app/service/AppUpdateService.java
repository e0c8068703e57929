/*
 * Downloads an update package on a worker thread, shows its progress in a notification and opens
 * the system installer when the file is complete. onStartCommand works out the target file, and
 * the worker runs download, which reports percentages through progress. progress builds each
 * notification on the main thread through the shared handler. On failure the notification is
 * cancelled and a toast shown. In both cases the worker stops the service by its own start id.
 */
package com.calvemex.kuoer.smarthome.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，通知栏显示下载进度，下载完成后打开安装界面
 */
public class AppUpdateService extends Service {

	private static final String TAG = "AppUpdateService";
	private static final int NOTIFY_ID = 100;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra(Constants.EXTRA_APK_URL);
		// 调用方给的是外部存储根目录直接拼上文件名，只取文件名，存到应用自己的目录
		String path = intent.getStringExtra(Constants.EXTRA_FILE_PATH);
		// Only the last path segment is kept, e.g. a path of storage root plus /app.apk yields
		// app.apk. The file goes in the app's external files directory, or in internal files when
		// that directory is unavailable.
		String name = new File(path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "")).getName();
		File dir = getExternalFilesDir(null);
		final File apk = new File(dir != null ? dir : getFilesDir(), name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, apk);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Notifications are queued on the same main handler, so this 100% notice with
					// its install intent lands after every earlier percentage.
					progress(100, PendingIntent.getActivity(AppUpdateService.this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
					startActivity(install);
				} catch (IOException e) {
					Log.e(TAG, "download " + url + " failed", e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
							Toast.makeText(AppUpdateService.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Stopping by this start id ends the service only if no later start command has
				// arrived, so a newer download keeps running.
				stopSelf(startId);
			}
		}).start();
		// Not sticky: if the process is killed the command is not redelivered, so an interrupted
		// download is not resumed.
		return START_NOT_STICKY;
	}

	private void download(String url, File apk) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				long total = conn.getContentLength(), done = 0;
				int shown = -1;
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// 进度变化时才更新通知，100% 留到下载完成
					int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
					if (percent != shown) {
						shown = percent;
						progress(percent, null);
					}
				}
			} finally {
				// Both streams are closed even when a read or write throws, and the outer finally
				// then releases the connection.
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** 通知栏的下载进度；100 为下载完成，点击安装 */
	private void progress(final int percent, final PendingIntent install) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Notification.Builder builder = new Notification.Builder(AppUpdateService.this)
						.setSmallIcon(R.mipmap.logo)
						.setContentTitle(percent < 100 ? "正在下载新版本" : "新版本下载完成")
						.setContentText(percent < 100 ? percent + "%" : "点击安装")
						.setProgress(100, percent, false)
						.setOngoing(percent < 100)
						.setAutoCancel(true);
				if (install != null) {
					builder.setContentIntent(install);
				}
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, builder.build());
			}
		});
	}
}
