package com.lanveria.made;

class LuaEvent$41 implements Runnable {

    public void run() {
        // The dict reads and the send run on the Lua thread.
        AppActivity.mActivity.runOnLuaThread(new LuaEvent$41$1(this));
    }
}
