package com.lanveria.made;

import com.lanveria.net.Packet;
import com.lanveria.net.SocketBase;

class LuaEvent$55 implements SocketBase.SocketListener {

    /**
     * Handle the client was registered under. Every event carries it back to Lua.
     */
    private final int handle;

    LuaEvent$55(int clientHandle) {
        handle = clientHandle;
    }

    public void onClose() {
        // Dict entries are set inside the Runnable, just before call_lua, so each Lua call reads
        // the values written for its own event.
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_int("onClientClose", "handle", handle);
                AppActivity.call_lua("NativeNet.onClientClose");
            }
        }
);
    }

    public void onConnect() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_int("onClientConnect", "handle", handle);
                AppActivity.call_lua("NativeNet.onClientConnect");
            }
        }
);
    }

    public void onError(final int err) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_int("onClientError", "handle", handle);
                AppActivity.dict_set_int("onClientError", "error", err);
                AppActivity.call_lua("NativeNet.onClientError");
            }
        }
);
    }

    public void onOpen() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_int("onClientOpen", "handle", handle);
                AppActivity.call_lua("NativeNet.onClientOpen");
            }
        }
);
    }

    public void onRecv(Packet packet) {
        // Converted and trimmed here, before posting, so the Runnable holds only the text.
        // Surrounding whitespace never reaches Lua.
        final String pak = packet.toString().trim();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_int("onClientRecv", "handle", handle);
                AppActivity.dict_set_string("onClientRecv", "packet", pak);
                AppActivity.call_lua("NativeNet.onClientRecv");
            }
        }
);
    }

    /**
     * Sent packets are not reported to Lua.
     */
    public void onSend(Packet packet) {
    }
}
