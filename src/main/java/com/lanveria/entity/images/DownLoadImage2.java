/*
 * Downloads images named by JSON requests of the form {"imgName","imgUrl"} into the app's image
 * folder and reports each result to Lua. addData answers at once when the file already exists;
 * otherwise it queues the raw string and starts a DownloadImageTask if none is running. The task
 * polls the shared queue on a background thread, fetches each bitmap through PHPPost, saves it
 * with SDTools and calls sendImageName. mCurrentDownloadThreadId is the running flag shared by
 * addData and the task callbacks: -1 means idle, and any other value means a task has been
 * started.
 */
package com.lanveria.entity.images;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.php.PHPPost;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadImage2 {

	public static final String TAG = DownLoadImage2.class.getSimpleName();
	private Queue<String> mDataQueue = new ConcurrentLinkedQueue<String>();
	private Queue<ImageInfo> mCallbackQueue = new ConcurrentLinkedQueue<ImageInfo>();
	private long mCurrentDownloadThreadId = -1;
	private static DownLoadImage2 sInstance = null;
	private DownloadImageTask mDownloadImageTask = null;
	private String imageName = "";
	private String imageUrl;
	/**
	 * Read once when the singleton is built, so AppActivity.mActivity must already be set before
	 * the first getInstance call.
	 */
	private String strImagPath = AppActivity.mActivity.getImagePath();

	private DownLoadImage2() {

	}

	public static DownLoadImage2 getInstance() {
		if (null == sInstance) {
			sInstance = new DownLoadImage2();
		}
		return sInstance;
	}

	public void addData(String str) {

		try {
			JSONObject data = new JSONObject(str);
			String imgName = data.getString("imgName");
			String url = data.getString("imgUrl");
			// A file already on disk is reported as a success without downloading; for imgName "a"
			// Lua receives "a.png".
			if (SDTools.isExist(AppActivity.mActivity, strImagPath, imgName)) {
				sendImageName(url, imgName, true);
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Parse failures fall through to here and are still queued.
		mDataQueue.add(str);

		// Only the first request after idle starts a task; later ones just join the queue that the
		// running task drains.
		if (mCurrentDownloadThreadId == -1) {
			mCurrentDownloadThreadId = 0;
			mDownloadImageTask = new DownloadImageTask();

			mDownloadImageTask.execute();
		}
	}

	private class ImageInfo {
		private String mName;
		private String mUrl;
		private boolean mSuccess;

		public ImageInfo(String url, String name, boolean success) {
			this.mUrl = url;
			this.mName = name;
			this.mSuccess = success;
		}

		public String getName() {
			return mName;
		}

		public boolean getSuccess() {
			return mSuccess;
		}

		public String getUrl() {
			return mUrl;
		}
	}

	private class DownloadImageTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Drains the queue until it is empty. The task then finishes and onPostExecute resets
			// the id to -1, so the next addData starts a new task. A request that fails to parse is
			// skipped.
			while (true) {
				String str = mDataQueue.poll();
				if (str == null) {
					break;
				}
				try {
					JSONObject data = new JSONObject(str);
					imageName = data.getString("imgName");
					imageUrl = data.getString("imgUrl");
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				// When loadPic returns null, nothing is saved and no callback is sent for this
				// request.
				Bitmap btm = PHPPost.loadPic(imageUrl);
				if (btm != null) {//下载成功
					boolean flag = SDTools.saveBitmap(AppActivity.mActivity,
							strImagPath, imageName, btm);
					btm.recycle();
					sendImageName(imageUrl, imageName, flag);
				}


			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mCurrentDownloadThreadId = -1;
			// A request queued after the worker found the queue empty starts the next task.
			if (!mDataQueue.isEmpty()) {
				mCurrentDownloadThreadId = 0;
				mDownloadImageTask = new DownloadImageTask();
				mDownloadImageTask.execute();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the thread that called execute, so this stores that thread's
			// id, which is never -1.
			mCurrentDownloadThreadId = Thread.currentThread().getId();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Posts the result to the Lua thread: on success Lua gets the name with ".png" appended, on
	 * failure it gets null for the name; the url is passed in both cases.
	 */
	public void sendImageName(final String url, final String name,
			final boolean savesucess) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				if (savesucess) {
					LuaEvent.onImageDownloadComplete(url, name + ".png");
				} else {
					LuaEvent.onImageDownloadComplete(url, null);
				}
			}
		});
	}
}
