/*
 * Runs each download on its own thread, keyed by URL in a concurrent map, so a second request for
 * a URL that is already running is ignored. A Download resumes from the length of its .part file
 * by requesting the remaining byte range, appends to that file and reports progress as whole
 * percents. When the stream ends it renames the part to the final name. Pausing only sets a flag
 * that the read loop checks; the thread then reports onPause and its map entry is dropped, so a
 * later download() call starts a new Download on the same .part file. All listener callbacks run
 * on the download thread.
 */
package com.lanveria.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a URL into a file of the app's ("downloads/" + the URL's last path segment). The bytes
 * go to name + ".part" first; a download that was paused, or broke off, goes on from there with
 * an HTTP Range request, and the file takes its name once whole.
 */
public class ResumableDownloadManager {

	/** What a download tells: its start, its progress in percent, a pause, the file, an error. */
	public static abstract class DownloadEventListener {
		public abstract void onStart(String url);

		public abstract void onProgressUpdate(String url, int progress);

		public abstract void onPause(String url);

		public abstract void onFinish(String url, String fileName);

		/** errorCode is the HTTP status, or -1 when the connection failed. */
		public abstract void onError(String url, int errorCode);
	}

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	private static ResumableDownloadManager sInstance;

	/**
	 * Holds only running downloads. A URL is added before its thread starts and is removed in
	 * run's finally block, whatever the outcome.
	 */
	private final Map<String, Download> mDownloads = new ConcurrentHashMap<String, Download>();

	public static synchronized ResumableDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new ResumableDownloadManager();
		}
		return sInstance;
	}

	/** Starts downloading url, or goes on with its partial file; nothing if it is under way. */
	public void download(Context context, String url, DownloadEventListener listener) {
		File dir = new File(context.getFilesDir(), "downloads");
		dir.mkdirs();
		// The name is everything after the last '/'. A URL ending in '/' gives an empty name,
		// which falls back to "download".
		String name = url.substring(url.lastIndexOf('/') + 1);
		Download download = new Download(url, new File(dir, name.isEmpty() ? "download" : name), listener);
		// putIfAbsent makes the check and the insert one atomic step, so two concurrent calls for
		// the same URL start only one thread. The losing call's listener is never called.
		if (mDownloads.putIfAbsent(url, download) == null) {
			new Thread(download, "download " + url).start();
		}
	}

	/** Pauses the download of url; its partial file stays for the next start. */
	public void pause(String url) {
		Download download = mDownloads.get(url);
		if (download != null) {
			download.pause();
		}
	}

	private class Download implements Runnable {
		private final String mUrl;
		private final File mFile;
		private final DownloadEventListener mListener;
		/**
		 * volatile, so a flag set on the caller's thread is seen by the download thread's loop.
		 */
		private volatile boolean mPaused;

		Download(String url, File file, DownloadEventListener listener) {
			mUrl = url;
			mFile = file;
			mListener = listener;
		}

		/** The download stops before its next read. */
		void pause() {
			mPaused = true;
		}

		public void run() {
			File part = new File(mFile.getPath() + ".part");
			mListener.onStart(mUrl);
			try {
				// A missing part file has length 0, so a fresh download sends no Range header.
				long done = part.length();
				HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
				if (done > 0) {
					connection.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					mListener.onError(mUrl, code);
					return;
				}
				// A 200 means the server sent the whole file despite any Range request. The count
				// therefore restarts, and the part file is opened to overwrite rather than append.
				if (code == HttpURLConnection.HTTP_OK) {
					done = 0;
				}
				// On a 206, getContentLength is the remaining length. For example, 400 bytes
				// already done plus a 600-byte partial body gives a total of 1000. When the length
				// is unknown it is -1, so a fresh download gets a total of -1 and reports 0
				// percent throughout.
				long total = done + connection.getContentLength();
				int percent = -1;
				try (InputStream in = connection.getInputStream();
						FileOutputStream out = new FileOutputStream(part, done > 0)) {
					byte[] buffer = new byte[8192];
					int read;
					// The pause flag is checked before each read, so a pause takes effect after at
					// most one more buffer has been written.
					while (!mPaused && (read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						done += read;
						// Example: 750 done of 1000 gives 75. onProgressUpdate fires only when
						// this integer changes, so it is not called on every buffer.
						int now = total > 0 ? (int) (done * 100 / total) : 0;
						if (now != percent) {
							percent = now;
							mListener.onProgressUpdate(mUrl, percent);
						}
					}
				}
				// A paused download keeps its .part file and never renames it.
				if (mPaused) {
					mListener.onPause(mUrl);
					return;
				}
				// Any earlier file with the final name is removed before the rename. A failed
				// rename is thrown so that the catch below reports it as -1.
				mFile.delete();
				if (!part.renameTo(mFile)) {
					throw new IOException("can't name " + mFile);
				}
				mListener.onFinish(mUrl, mFile.getAbsolutePath());
			} catch (IOException e) {
				mListener.onError(mUrl, -1);
			} finally {
				mDownloads.remove(mUrl);
			}
		}
	}
}
