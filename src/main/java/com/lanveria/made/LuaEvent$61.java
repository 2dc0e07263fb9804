package com.lanveria.made;

import com.lanveria.download.ResumableDownloadManager;

class LuaEvent$61 extends ResumableDownloadManager.DownloadEventListener {

    /**
     * Downloads have no handle, so every callback passes the url for Lua to tell them apart.
     */
    public void onError(final String url, final int errorCode) {
        // Each event writes to its own dict table, named after its Lua callback, and the call
        // follows on the same thread.
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_string("onDownloadError", "url", url);
                AppActivity.dict_set_int("onDownloadError", "errorCode", errorCode);
                AppActivity.call_lua("NativeEvent.onDownloadError");
            }
        }
);
    }

    public void onFinish(final String url, final String fileName) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_string("onDownloadFinish", "url", url);
                AppActivity.dict_set_string("onDownloadFinish", "fileName", fileName);
                AppActivity.call_lua("NativeEvent.onDownloadFinish");
            }
        }
);
    }

    public void onPause(final String url) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_string("onDownloadPause", "url", url);
                AppActivity.call_lua("NativeEvent.onDownloadPause");
            }
        }
);
    }

    /**
     * Progress is forwarded as given, with no range check here.
     */
    public void onProgressUpdate(final String url, final int progress) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_string("onDownloadProgressUpdate", "url", url);
                AppActivity.dict_set_int("onDownloadProgressUpdate", "progress", progress);
                AppActivity.call_lua("NativeEvent.onDownloadProgressUpdate");
            }
        }
);
    }

    public void onStart(final String url) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_string("onDownloadStart", "url", url);
                AppActivity.call_lua("NativeEvent.onDownloadStart");
            }
        }
);
    }
}
