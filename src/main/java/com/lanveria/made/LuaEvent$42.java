package com.lanveria.made;

import android.os.Bundle;

class LuaEvent$42 implements Runnable {

    public void run() {
        // The dict reads and the send are posted to the Lua thread, so they run there and not on
        // the calling thread.
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            public void run() {
                System.out.println("devtrace ShareToFbFriend");
                Bundle bundle = new Bundle();
                String s = AppActivity.dict_get_string("ShareToFbFriend", "link");
                String s1 = AppActivity.dict_get_string("ShareToFbFriend", "name");
                // Here the dict key and the Bundle key are both "desciption", so every key maps to
                // itself.
                String s2 = AppActivity.dict_get_string("ShareToFbFriend", "desciption");
                String s3 = AppActivity.dict_get_string("ShareToFbFriend", "pic");
                bundle.putString("link", s);
                bundle.putString("name", s1);
                bundle.putString("desciption", s2);
                bundle.putString("pic", s3);
                LuaEvent.sendMessage(205, bundle);
            }
        }
);
    }
}
