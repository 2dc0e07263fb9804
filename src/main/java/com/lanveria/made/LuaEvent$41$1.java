package com.lanveria.made;

import android.os.Bundle;

class LuaEvent$41$1 implements Runnable {

    final LuaEvent$41 owner;

    LuaEvent$41$1(LuaEvent$41 owner) {
        this.owner = owner;
    }

    public void run() {
        System.out.println("devtrace SendFeedFB");
        String s = AppActivity.dict_get_string("SendFeedFB", "name");
        String s1 = AppActivity.dict_get_string("SendFeedFB", "link");
        String s2 = AppActivity.dict_get_string("SendFeedFB", "pic");
        String s3 = AppActivity.dict_get_string("SendFeedFB", "message");
        // The dict's "message" entry is passed on under "desciption". Name, link and pic keep
        // their dict key names.
        Bundle bundle = new Bundle();
        bundle.putString("name", s);
        bundle.putString("link", s1);
        bundle.putString("pic", s2);
        bundle.putString("desciption", s3);
        LuaEvent.sendMessage(204, bundle);
    }
}
