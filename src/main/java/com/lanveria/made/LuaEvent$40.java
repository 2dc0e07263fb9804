package com.lanveria.made;

class LuaEvent$40 implements Runnable {

    public void run() {
        // The dict reads and the send run on the Lua thread.
        AppActivity.mActivity.runOnLuaThread(new LuaEvent$40$1(this));
    }
}
