/*
 * Runs one download per start command on its own thread. onStartCommand reads the extras, creates
 * the low-importance channel, posts 0% and starts the thread. download then streams the body to
 * disk while it updates the notification and Unity. The result is posted back to the main thread,
 * which replaces the notification and stops the service for that startId. mNotificationManager is
 * shared by all starts.
 */
package com.dradelin.down;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dradelin.util.Debug;
import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.NativeToolKitCtr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the extra "url" into the file "savePath" on a background thread, shows the progress in
 * the notification "notificationId" and reports each new percent to Unity through
 * NativeToolKitCtr.DownloadChange. The notification ends saying the download is done or failed.
 */
public class DownloadFileService extends Service {
	private static final String CHANNEL_ID = "download";

	private NotificationManager mNotificationManager;
	/**
	 * Main-thread handler that receives the end of each download from its worker thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// With no intent there is nothing to download, so the start is stopped at once.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("url");
		final String savePath = intent.getStringExtra("savePath");
		// Defaults to 0 when the extra is missing; downloads given the same id share one
		// notification.
		final int notificationId = intent.getIntExtra("notificationId", 0);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist only from Android 8; creating an existing channel again does not add a
		// second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(Util.getId(this, "string", "start_download")), NotificationManager.IMPORTANCE_LOW));
		}
		// Posted before the thread starts, so the notification shows before the first byte
		// arrives.
		notifyProgress(notificationId, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because network I/O is not allowed on it.
				final boolean ok = download(url, savePath, notificationId);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyEnd(notificationId, ok);
						// Stopping by startId keeps the service alive while a later start's
						// download is still running.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// If the process is killed the service is not restarted, and an interrupted download is
		// not resumed.
		return START_NOT_STICKY;
	}

	private boolean download(String url, String savePath, int notificationId) {
		HttpURLConnection conn = null;
		File file = new File(savePath);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s between reads; a timeout throws into the catch below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no Content-Length; then no percent is reported
			// during the read.
			int total = conn.getContentLength();
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Report only when the percent changes, not for every block read.
					if (total > 0 && (int) (done * 100 / total) != percent) {
						// Example: total 2000000 and done 1010000 give 50; done is a long, so
						// done*100 cannot overflow.
						percent = (int) (done * 100 / total);
						notifyProgress(notificationId, percent);
						NativeToolKitCtr.DownloadChange(String.valueOf(percent));
					}
				}
				// When the size was unknown, or the last percent reported was below 100, Unity
				// still gets a final 100.
				if (percent != 100) {
					NativeToolKitCtr.DownloadChange("100");
				}
			} finally {
				// The streams close before the outer finally disconnects, even when a write
				// throws.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			Debug.Error("download failed: " + url + " " + e);
			// Removes the partial file so a failed download leaves nothing at savePath.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Notification.Builder builder() {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		// The small icon is the drawable named icon, found by name at run time.
		return builder.setSmallIcon(Util.getId(this, "drawable", "icon"));
	}

	private void notifyProgress(int notificationId, int percent) {
		// Ongoing keeps the progress notification from being swiped away; notifyEnd later replaces
		// it under the same id.
		mNotificationManager.notify(notificationId, builder()
				.setContentTitle(getString(Util.getId(this, "string", "start_download")))
				.setContentText(percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true)
				.build());
	}

	private void notifyEnd(int notificationId, boolean ok) {
		// Uses the same id to replace the progress notification; auto-cancel removes it when
		// tapped.
		mNotificationManager.notify(notificationId, builder()
				.setContentTitle(getString(Util.getId(this, "string", ok ? "finish_download" : "fail_download")))
				.setAutoCancel(true)
				.build());
	}
}
