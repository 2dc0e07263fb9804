package com.lanveria.made;

class LuaEvent$9$2 implements Runnable {

    final LuaEvent$9 owner;

    LuaEvent$9$2(LuaEvent$9 owner) {
        this.owner = owner;
    }

    public void run() {
        // Sends message 220 under the QXLogin name, where $9$1 sends the cancel.
        LuaEvent.sendMessage("QXLogin", 220);
    }
}
