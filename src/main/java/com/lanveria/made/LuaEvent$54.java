package com.lanveria.made;

import com.lanveria.net.Client;
import com.lanveria.net.Server;

class LuaEvent$54 implements Server.ServerListener {

    /**
     * Handle of the listening server. Every callback reports it so Lua can tell servers apart.
     */
    private final int handle;

    LuaEvent$54(int serverHandle) {
        handle = serverHandle;
    }

    public void onAccept(Client client) {
        // register the accepted client under a fresh handle before notifying Lua
        LuaEvent.mClientHandle++;
        // Copied into a final local so the Runnable reports this client's handle, even if another
        // accept bumps the shared counter before the Lua thread runs. Handles start one above the
        // counter's previous value.
        final int clientHandle = LuaEvent.mClientHandle;
        LuaEvent.mClientMap.put(clientHandle, client);
        LuaEvent.SetClientListener(client, clientHandle);
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_int("onServerAccept", "handle", handle);
                AppActivity.dict_set_int("onServerAccept", "client", clientHandle);
                AppActivity.call_lua("NativeNet.onServerAccept");
            }
        }
);
    }

    public void onClose() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_int("onServerClose", "handle", handle);
                AppActivity.call_lua("NativeNet.onServerClose");
            }
        }
);
    }

    /**
     * Connect failures are not forwarded to Lua.
     */
    public void onConnectFailed() {
    }

    public void onOpen() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                AppActivity.dict_set_int("onServerOpen", "handle", handle);
                AppActivity.call_lua("NativeNet.onServerOpen");
            }
        }
);
    }
}
