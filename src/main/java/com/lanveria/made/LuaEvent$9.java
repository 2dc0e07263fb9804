package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;

class LuaEvent$9 implements Runnable {

    public void run() {
        // With no network the login is not attempted: the toast and hideLoading run here, and
        // $9$1 gives Lua a cancel for QXLogin; otherwise $9$2 sends message 220.
        if (!Utility.instance.isNetworkAvailable()) {
            UtilTool.showToast(AppGame.GetString("net_no_ready"));
            Utility.instance.hideLoading();
            AppActivity.mActivity.runOnLuaThread(new LuaEvent$9$1(this));
            return;
        }
        AppActivity.mActivity.runOnLuaThread(new LuaEvent$9$2(this));
    }
}
