/*
 * Runs the self-update flow. checkUpdate reads the version list on a worker thread through
 * ParseXmlService, and when the first entry's version is above the installed versionCode it posts
 * a prompt to the main thread. Accepting opens UpdataProgress and starts a second worker that
 * streams the entry's url into the download folder, posting each percent to the ProgressBar. Back
 * on the main thread, the download result and the cancel flag decide whether the installer opens
 * or a failure toast shows. mHashMap is filled by isUpdate and read by download and apkFile, so
 * those only run after a positive check.
 */
package com.Ixteza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.velsaria.app.AppContext;
import com.velsaria.app.Main;
import com.velsaria.app.R;
import com.velsaria.app.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Compares the server's update.xml with the app's versionCode; when the server's is newer it
 * asks, downloads the package while UpdataProgress shows the percent, then opens the installer.
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";

	private final Main mContext;
	/**
	 * Every UI change from the worker threads goes through this handler, because dialogs and the
	 * progress bar must be touched on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * First entry of the update list, set only when isUpdate finds a version; its url key names
	 * both the download source and the saved file.
	 */
	private HashMap<String, String> mHashMap;
	private String mSavePath;
	/**
	 * Set by the cancel button on the main thread and polled by the download loop on the worker,
	 * hence volatile.
	 */
	private volatile boolean cancelUpdate = false;
	private UpdataProgress mDownloadDialog;
	private ProgressBar mProgress;

	public UpdateManager(Main context) {
		this.mContext = context;
	}

	/** Reads update.xml off the main thread; nothing shows when it can't be read or isn't newer. */
	public void checkUpdate() {
		new Thread() {
			public void run() {
				if (isUpdate()) {
					mainHandler.post(new Runnable() {
						public void run() {
							showNoticeDialog();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Example: installed versionCode 5 and a first entry with version " 6 " gives 6 > 5, so true;
	 * an equal or lower value, a null or empty list, a missing key or an unparsable number all
	 * give false.
	 */
	private boolean isUpdate() {
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			List<HashMap<String, String>> list = new ParseXmlService().getUpdateInfo();
			if (list == null || list.isEmpty() || list.get(0).get("version") == null) {
				return false;
			}
			mHashMap = list.get(0);
			// trim lets a version with surrounding whitespace parse; a NumberFormatException lands
			// in the generic catch and means no update.
			return Integer.parseInt(mHashMap.get("version").trim()) > versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (Exception e) {
			Log.d(TAG, "no update information: " + e);
			return false;
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		mDownloadDialog = new UpdataProgress(mContext, R.style.Download);
		// Not cancelable, so the back key can't close the dialog while the worker keeps writing;
		// only button2 stops it, by raising cancelUpdate.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		// mProgress must be found before downloadApk starts, since the worker's posted setProgress
		// calls use it.
		mProgress = (ProgressBar) mDownloadDialog.findViewById(R.id.update_progress);
		mDownloadDialog.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelUpdate = true;
				mDownloadDialog.dismiss();
			}
		});
		downloadApk();
	}

	private void downloadApk() {
		new Thread() {
			public void run() {
				final boolean ok = download();
				mainHandler.post(new Runnable() {
					public void run() {
						// The dialog is dismissed in every case; a cancelled download also returns
						// false, so the toast is held back to tell a user cancel apart from a
						// failure.
						mDownloadDialog.dismiss();
						if (ok) {
							installApk();
						} else if (!cancelUpdate) {
							UIHelper.ToastMessage(mContext, R.string.soft_update_failed);
						}
					}
				});
			}
		}.start();
	}

	/** True once the whole package is on the storage card. */
	private boolean download() {
		// With no storage card reported by AppContext the download fails at once and the failure
		// toast shows.
		if (((AppContext) mContext.getApplication()).isSdNotFound()) {
			return false;
		}
		try {
			mSavePath = Environment.getExternalStorageDirectory() + "/download";
			HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
			// Only the connect has a timeout; reads use the connection's default.
			conn.setConnectTimeout(3000);
			conn.connect();
			// getContentLength is -1 when the server sends no length; both the percent and the
			// final check allow for that.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File file = new File(mSavePath);
			file.mkdirs();
			FileOutputStream fos = new FileOutputStream(apkFile());
			int count = 0;
			byte[] buf = new byte[4096];
			try {
				// Stops at end of stream or as soon as cancelUpdate is seen, checking the flag
				// before each read.
				for (int numread; !cancelUpdate && (numread = is.read(buf)) > 0;) {
					count += numread;
					fos.write(buf, 0, numread);
					// Long math keeps count*100 from overflowing on large files: 1,500,000 of
					// 3,000,000 bytes gives 50; with no length the bar stays at 0.
					final int progress = length > 0 ? (int) (count * 100L / length) : 0;
					mainHandler.post(new Runnable() {
						public void run() {
							mProgress.setProgress(progress);
						}
					});
				}
			} finally {
				fos.close();
				is.close();
			}
			// Succeeds only when not cancelled and either the length was unknown or every
			// announced byte arrived; 2,999,000 of 3,000,000 bytes counts as a failure.
			return !cancelUpdate && (length < 0 || count == length);
		} catch (Exception e) {
			Log.d(TAG, "download failed: " + e);
			return false;
		}
	}

	private File apkFile() {
		String url = mHashMap.get("url");
		// The saved name is the url's last path segment, so a url ending in /app-2.apk saves as
		// app-2.apk in the download folder.
		return new File(mSavePath, url.substring(url.lastIndexOf('/') + 1));
	}

	private void installApk() {
		File apkfile = apkFile();
		// Nothing happens if the file is gone between download and install.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
