package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

class LuaEvent$8
  implements Runnable
{
  public void run()
  {
    // With no network the login is not attempted. The toast and hideLoading run here, and then Lua
    // gets a cancel for FBLogin.
    if (!Utility.instance.isNetworkAvailable())
    {
      UtilTool.showToast(AppGame.GetString("net_no_ready"));
      Utility.instance.hideLoading();
      AppActivity.mActivity.runOnLuaThread(new Runnable()
      {
        public void run()
        {
          HandMachine.getHandMachine().luaCallEventCancel("FBLogin");
        }
      });
      // Returning here keeps message 110 from being sent after the cancel.
      return;
    }
    AppActivity.mActivity.runOnLuaThread(new Runnable()
    {
      public void run()
      {
        LuaEvent.sendMessage("FBLogin", 110);
      }
    });
  }
}
