package com.lanveria.made;

import android.os.Bundle;

class LuaEvent$40$1 implements Runnable {

    final LuaEvent$40 owner;

    LuaEvent$40$1(LuaEvent$40 owner) {
        this.owner = owner;
    }

    public void run() {
        String s = AppActivity.dict_get_string("shareToSysaTo", "title");
        String s1 = AppActivity.dict_get_string("shareToSysaTo", "text");
        String s2 = AppActivity.dict_get_string("shareToSysaTo", "imgPath");
        // Bundle keys differ from the dict keys they come from: text is stored as "desciption" and
        // imgPath as "pic".
        Bundle bundle = new Bundle();
        bundle.putString("name", s);
        bundle.putString("pic", s2);
        bundle.putString("desciption", s1);
        LuaEvent.sendMessage(223, bundle);
    }
}
