package com.lanveria.made;

import com.lanveria.entity.core.HandMachine;

class LuaEvent$9$1 implements Runnable {

    final LuaEvent$9 owner;

    LuaEvent$9$1(LuaEvent$9 owner) {
        this.owner = owner;
    }

    public void run() {
        // Cancels the pending QXLogin event on the Lua side instead of sending its message.
        HandMachine.getHandMachine().luaCallEventCancel("QXLogin");
    }
}
