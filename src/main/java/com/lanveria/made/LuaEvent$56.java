package com.lanveria.made;

import com.lanveria.net.Broadcast;
import com.lanveria.net.Packet;

class LuaEvent$56 implements Broadcast.BroadcastListener {

    /**
     * Broadcasts carry no handle. Lua gets only the trimmed packet text, which is converted before
     * posting.
     */
    public void receive(Packet packet) {
        final String pak = packet.toString().trim();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_string("onRecvBroadcast", "packet", pak);
                AppActivity.call_lua("NativeNet.onRecvBroadcast");
            }
        }
);
    }
}
