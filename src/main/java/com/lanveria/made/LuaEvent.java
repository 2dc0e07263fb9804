package com.lanveria.made;

import android.os.Bundle;

import com.lanveria.download.ResumableDownloadManager;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.DownLoadImage2;
import com.lanveria.iap.sms.SmsPay;
import com.lanveria.iap.teleweb.TeleWebPayDialog;
import com.lanveria.net.Broadcast;
import com.lanveria.net.Client;
import com.lanveria.net.Packet;
import com.lanveria.net.Server;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lua calls Java through these public static methods; Java answers Lua through the dict tables
 * and call_lua, on the Lua thread.
 */
public class LuaEvent {

	/** The last handle given to a LAN client; each new client gets the next one. */
	public static int mClientHandle = 0;
	public static final Map<Integer, Client> mClientMap = new ConcurrentHashMap<Integer, Client>();

	private static int mServerHandle = 0;
	private static final Map<Integer, Server> mServerMap = new ConcurrentHashMap<Integer, Server>();

	/**
	 * Hands the listener of event what the string Lua left in dict table key under "param".
	 */
	public static void sendMessage(String key, int what) {
		HandMachine.getHandMachine().dispatchEvent(what, AppActivity.dict_get_string(key, "param"));
	}

	public static void sendMessage(int what, Bundle bundle) {
		HandMachine.getHandMachine().dispatchEvent(what, bundle);
	}

	public static void FBLogin() {
		Utility.instance.showLoading();
		AppActivity.mActivity.runOnUiThread(new LuaEvent$8());
	}

	public static void QXLogin() {
		Utility.instance.showLoading();
		AppActivity.mActivity.runOnUiThread(new LuaEvent$9());
	}

	public static void shareToSysaTo() {
		AppActivity.mActivity.runOnUiThread(new LuaEvent$40());
	}

	public static void SendFeedFB() {
		AppActivity.mActivity.runOnUiThread(new LuaEvent$41());
	}

	public static void ShareToFbFriend() {
		AppActivity.mActivity.runOnUiThread(new LuaEvent$42());
	}

	/** The client's events reach Lua under its handle. */
	public static void SetClientListener(Client client, int handle) {
		client.setListener(new LuaEvent$55(handle));
	}

	private static int dictInt(String table, String key) {
		return Integer.parseInt(AppActivity.dict_get_string(table, key));
	}

	/** Opens a LAN server on dict table "openServer"'s "port"; returns its handle. */
	public static synchronized int openServer() {
		int handle = ++mServerHandle;
		Server server = new Server(dictInt("openServer", "port"), new LuaEvent$54(handle));
		mServerMap.put(handle, server);
		server.open();
		return handle;
	}

	/** Closes the server of dict table "closeServer"'s "handle". */
	public static void closeServer() {
		Server server = mServerMap.remove(dictInt("closeServer", "handle"));
		if (server != null) {
			server.close();
		}
	}

	/** Connects to dict table "connect"'s "host" and "port"; returns the client's handle. */
	public static synchronized int connect() {
		Client client = new Client(AppActivity.dict_get_string("connect", "host"), dictInt("connect", "port"));
		int handle = ++mClientHandle;
		mClientMap.put(handle, client);
		SetClientListener(client, handle);
		client.connect();
		return handle;
	}

	/** Sends dict table "sendPacket"'s "packet" text to the client of its "handle". */
	public static void sendPacket() {
		Client client = mClientMap.get(dictInt("sendPacket", "handle"));
		if (client != null) {
			client.send(new Packet(AppActivity.dict_get_string("sendPacket", "packet")));
		}
	}

	/** Closes the client of dict table "closeClient"'s "handle". */
	public static void closeClient() {
		Client client = mClientMap.remove(dictInt("closeClient", "handle"));
		if (client != null) {
			client.close();
		}
	}

	/**
	 * Announces a game on the local network: dict table "broadcast" gives the announcement's
	 * "port", the game's "gamePort" and its "name".
	 */
	public static void broadcast() {
		final int port = dictInt("broadcast", "port");
		final int gamePort = dictInt("broadcast", "gamePort");
		final String name = AppActivity.dict_get_string("broadcast", "name");
		new Thread("broadcast") {
			public void run() {
				try {
					Broadcast.mIP = APNUtil.getLocalIpAddress();
					Broadcast.broadCast(Broadcast.getBroadcastAddress(), port, gamePort, name);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Ends the announcement: the closing one goes out. */
	public static void broadcastEnd() {
		new Thread("broadcastEnd") {
			public void run() {
				Broadcast.broadcastEnd();
			}
		}.start();
	}

	/** Hears the announcements on dict table "startRecvBroadcast"'s "port". */
	public static void startRecvBroadcast() {
		Broadcast.startRecv(dictInt("startRecvBroadcast", "port"), new LuaEvent$56());
	}

	public static void stopRecvBroadcast() {
		Broadcast.stopRecv();
	}

	/** Downloads dict table "startDownload"'s "url", or goes on with it. */
	public static void startDownload() {
		ResumableDownloadManager.getInstance().download(AppActivity.mActivity,
				AppActivity.dict_get_string("startDownload", "url"), new LuaEvent$61());
	}

	/** Pauses the download of dict table "pauseDownload"'s "url". */
	public static void pauseDownload() {
		ResumableDownloadManager.getInstance().pause(AppActivity.dict_get_string("pauseDownload", "url"));
	}

	/** Downloads a picture into the game's image folder: {"imgName":…,"imgUrl":…}. */
	public static void downloadImage(String json) {
		DownLoadImage2.getInstance().addData(json);
	}

	/** A picture is in the image folder under name (null when it could not be saved). */
	public static void onImageDownloadComplete(String url, String name) {
		AppActivity.dict_set_string("onImageDownloadComplete", "url", url);
		AppActivity.dict_set_string("onImageDownloadComplete", "name", name);
		AppActivity.call_lua("NativeEvent.onImageDownloadComplete");
	}

	/** Opens the web pay page that Lua left in dict table "openTeleWebPay" under "payUrl". */
	public static void openTeleWebPay() {
		final String payUrl = AppActivity.dict_get_string("openTeleWebPay", "payUrl");
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				new TeleWebPayDialog(AppActivity.mActivity, payUrl, SmsPay.instance().mHandler).show();
			}
		});
	}

	public static void onSendDensity(final String density) {
		callLua("onSendDensity", "density", density);
	}

	/** 0 when a feed was sent, 1 when it failed. */
	public static void onSendFeed(int result) {
		callLua("onSendFeed", "status", result);
	}

	/** 1 done, 0 cancelled, 2 failed. */
	public static void inviteCallBack(int result) {
		callLua("inviteCallBack", "status", result);
	}

	/** 1 done, 0 cancelled, 2 failed. */
	public static void shareCallBack(int result) {
		callLua("shareCallBack", "status", result);
	}

	/** The pay result's JSON (ret 0 and the extras) and the pmode that paid. */
	public static void onSuccessPay(String result, String pmode) {
		payResult("onSuccessPay", result, pmode);
	}

	/** The pay result's JSON (ret 1 and the extras) and the pmode that failed. */
	public static void onFailedPay(String result, String pmode) {
		payResult("onFailedPay", result, pmode);
	}

	private static void payResult(final String name, final String result, final String pmode) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string(name, "result", result);
				AppActivity.dict_set_string(name, "pmode", pmode);
				AppActivity.call_lua("NativeEvent." + name);
			}
		});
	}

	private static void callLua(final String name, final String key, final int value) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int(name, key, value);
				AppActivity.call_lua("NativeEvent." + name);
			}
		});
	}

	/**
	 * Writes one string into dict table name and calls "NativeEvent." + name, on the Lua thread.
	 */
	private static void callLua(final String name, final String key, final String value) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string(name, key, value);
				AppActivity.call_lua("NativeEvent." + name);
			}
		});
	}
}
