/*
 * Bridge that Lua calls. Each static method reads its arguments from a dict table named after it,
 * then starts a login, share, LAN socket, broadcast, download or pay action. The nested listener
 * classes turn each result into dict writes and a NativeEvent or NativeNet call, posted to the Lua
 * thread. Servers and clients sit in two concurrent maps under integer handles that Lua keeps and
 * passes back. Login and share requests hop to the UI thread first and then back to the Lua
 * thread, where they become HandMachine events with fixed message numbers.
 */
package com.lanveria.made;

import android.os.Bundle;

import com.lanveria.download.ResumableDownloadManager;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.DownLoadImage2;
import com.lanveria.iap.sms.SmsPay;
import com.lanveria.iap.teleweb.TeleWebPayDialog;
import com.lanveria.net.Broadcast;
import com.lanveria.net.Client;
import com.lanveria.net.Packet;
import com.lanveria.net.Server;
import com.lanveria.net.SocketBase;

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
	/**
	 * Clients by handle: connect and ServerEvents.onAccept add entries and closeClient removes
	 * them. A ConcurrentHashMap, so it can be read and changed from the socket callbacks and from
	 * Lua calls without an outer lock.
	 */
	public static final Map<Integer, Client> mClientMap = new ConcurrentHashMap<Integer, Client>();

	/**
	 * Last server handle issued; openServer pre-increments it, so the first server gets 1.
	 */
	private static int mServerHandle = 0;
	/**
	 * Servers by handle; closeServer removes an entry before closing its server.
	 */
	private static final Map<Integer, Server> mServerMap = new ConcurrentHashMap<Integer, Server>();

	/**
	 * Hands the listener of event what the string Lua left in dict table key under "param".
	 */
	public static void sendMessage(String key, int what) {
		// Lua must have written "param" into the table named key before the call. For example,
		// sendMessage("FBLogin", 110) dispatches 110 with the FBLogin table's param string.
		HandMachine.getHandMachine().dispatchEvent(what, AppActivity.dict_get_string(key, "param"));
	}

	public static void sendMessage(int what, Bundle bundle) {
		// Used by the share runnables, which build a Bundle instead of a single string param.
		HandMachine.getHandMachine().dispatchEvent(what, bundle);
	}

	public static void FBLogin() {
		// Loading is shown before the hop to the UI thread; in the code here only FBLoginOnUi's
		// no-network path hides it again.
		Utility.instance.showLoading();
		AppActivity.mActivity.runOnUiThread(new FBLoginOnUi());
	}

	public static void QXLogin() {
		Utility.instance.showLoading();
		AppActivity.mActivity.runOnUiThread(new QXLoginOnUi());
	}

	public static void shareToSysaTo() {
		// Unlike the logins, no loading indicator is shown.
		AppActivity.mActivity.runOnUiThread(new ShareToSysaToOnUi());
	}

	public static void SendFeedFB() {
		AppActivity.mActivity.runOnUiThread(new SendFeedFBOnUi());
	}

	public static void ShareToFbFriend() {
		AppActivity.mActivity.runOnUiThread(new ShareToFbFriendOnUi());
	}

	/** The client's events reach Lua under its handle. */
	public static void SetClientListener(Client client, int handle) {
		// Used both for clients Lua connects and for clients a server accepts, so both kinds
		// report through the same NativeNet callbacks under their handle.
		client.setListener(new ClientEvents(handle));
	}

	private static int dictInt(String table, String key) {
		// Lua passes numbers as text: "8080" gives 8080, while text that is not a whole number
		// throws NumberFormatException back into the calling Lua method.
		return Integer.parseInt(AppActivity.dict_get_string(table, key));
	}

	/** Opens a LAN server on dict table "openServer"'s "port"; returns its handle. */
	public static synchronized int openServer() {
		// Pre-incremented under the class lock: with mServerHandle at 2, this server gets 3.
		int handle = ++mServerHandle;
		Server server = new Server(dictInt("openServer", "port"), new ServerEvents(handle));
		// The entry is in the map before open runs, so closeServer can find the server as soon as
		// the handle exists.
		mServerMap.put(handle, server);
		server.open();
		return handle;
	}

	/** Closes the server of dict table "closeServer"'s "handle". */
	public static void closeServer() {
		// Remove, then close: a second closeServer with the same handle finds nothing and does
		// nothing.
		Server server = mServerMap.remove(dictInt("closeServer", "handle"));
		if (server != null) {
			server.close();
		}
	}

	/** Connects to dict table "connect"'s "host" and "port"; returns the client's handle. */
	public static synchronized int connect() {
		// The client is built before a handle is taken, so a port that fails to parse throws
		// without using up a handle.
		Client client = new Client(AppActivity.dict_get_string("connect", "host"), dictInt("connect", "port"));
		// ServerEvents.onAccept bumps the same counter, so connected and accepted clients draw
		// handles from one sequence.
		int handle = ++mClientHandle;
		mClientMap.put(handle, client);
		// The listener is set before connect, so even the first connect or error event already
		// carries this handle.
		SetClientListener(client, handle);
		client.connect();
		return handle;
	}

	/** Sends dict table "sendPacket"'s "packet" text to the client of its "handle". */
	public static void sendPacket() {
		// An unknown or already closed handle is ignored without telling Lua.
		Client client = mClientMap.get(dictInt("sendPacket", "handle"));
		if (client != null) {
			// The dict text is wrapped in a Packet as it stands; outgoing text is not trimmed,
			// while incoming text is trimmed in onRecv.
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
		// The dict values are read on the calling thread before the worker starts, so Lua may
		// reuse the broadcast table as soon as this returns.
		final int port = dictInt("broadcast", "port");
		final int gamePort = dictInt("broadcast", "gamePort");
		final String name = AppActivity.dict_get_string("broadcast", "name");
		// Network I/O runs on its own thread. An IOException is only printed, so Lua gets no
		// failure callback from it.
		new Thread("broadcast") {
			public void run() {
				try {
					// The local address is read again into Broadcast.mIP before every
					// announcement.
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
		// Runs on its own thread, like broadcast, so the caller does not wait on the network.
		new Thread("broadcastEnd") {
			public void run() {
				Broadcast.broadcastEnd();
			}
		}.start();
	}

	/** Hears the announcements on dict table "startRecvBroadcast"'s "port". */
	public static void startRecvBroadcast() {
		// Packets heard go to a new BroadcastEvents, which passes them on to
		// NativeNet.onRecvBroadcast.
		Broadcast.startRecv(dictInt("startRecvBroadcast", "port"), new BroadcastEvents());
	}

	public static void stopRecvBroadcast() {
		Broadcast.stopRecv();
	}

	/** Downloads dict table "startDownload"'s "url", or goes on with it. */
	public static void startDownload() {
		// Each call makes a new DownloadEvents, which holds no state of its own, so every download
		// reports to the same NativeEvent callbacks, told apart by url.
		ResumableDownloadManager.getInstance().download(AppActivity.mActivity,
				AppActivity.dict_get_string("startDownload", "url"), new DownloadEvents());
	}

	/** Pauses the download of dict table "pauseDownload"'s "url". */
	public static void pauseDownload() {
		ResumableDownloadManager.getInstance().pause(AppActivity.dict_get_string("pauseDownload", "url"));
	}

	/** Downloads a picture into the game's image folder: {"imgName":…,"imgUrl":…}. */
	public static void downloadImage(String json) {
		// The JSON goes on as the raw string; nothing here checks its fields.
		DownLoadImage2.getInstance().addData(json);
	}

	/** A picture is in the image folder under name (null when it could not be saved). */
	public static void onImageDownloadComplete(String url, String name) {
		// Writes and calls Lua on the caller's thread; unlike callLua and payResult, nothing here
		// posts to the Lua thread.
		AppActivity.dict_set_string("onImageDownloadComplete", "url", url);
		AppActivity.dict_set_string("onImageDownloadComplete", "name", name);
		AppActivity.call_lua("NativeEvent.onImageDownloadComplete");
	}

	/** Opens the web pay page that Lua left in dict table "openTeleWebPay" under "payUrl". */
	public static void openTeleWebPay() {
		// Read before the hop to the UI thread, so the dialog gets this url even if the table
		// changes afterwards.
		final String payUrl = AppActivity.dict_get_string("openTeleWebPay", "payUrl");
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is built on the UI thread and is given SmsPay's handler.
				new TeleWebPayDialog(AppActivity.mActivity, payUrl, SmsPay.instance().mHandler).show();
			}
		});
	}

	public static void onSendDensity(final String density) {
		// Uses the string overload of callLua, since the density arrives as text.
		callLua("onSendDensity", "density", density);
	}

	/** 0 when a feed was sent, 1 when it failed. */
	public static void onSendFeed(int result) {
		// For example, onSendFeed(1) sets onSendFeed.status to 1 and then calls
		// NativeEvent.onSendFeed.
		callLua("onSendFeed", "status", result);
	}

	/** 1 done, 0 cancelled, 2 failed. */
	public static void inviteCallBack(int result) {
		// Same table shape as shareCallBack: one int under "status".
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
		// Shares payResult with onSuccessPay; only the table and Lua function names differ.
		payResult("onFailedPay", result, pmode);
	}

	/**
	 * name is both the dict table and the NativeEvent function: "onFailedPay" writes table
	 * onFailedPay and calls NativeEvent.onFailedPay.
	 */
	private static void payResult(final String name, final String result, final String pmode) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string(name, "result", result);
				AppActivity.dict_set_string(name, "pmode", pmode);
				AppActivity.call_lua("NativeEvent." + name);
			}
		});
	}

	/**
	 * Int twin of the string callLua below. The write and the call sit in one Runnable, so no
	 * other posted task runs between them on the Lua thread.
	 */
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

	/**
	 * Checks the network on the UI thread, then either cancels or dispatches on the Lua thread.
	 */
	private static class FBLoginOnUi implements Runnable {

		public void run() {
			// With no network the login is not attempted. The toast and hideLoading run here, and
			// then Lua gets a cancel for FBLogin.
			if (!Utility.instance.isNetworkAvailable()) {
				UtilTool.showToast(AppGame.GetString("net_no_ready"));
				Utility.instance.hideLoading();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEventCancel("FBLogin");
					}
				});
				// Returning here keeps message 110 from being sent after the cancel.
				return;
			}
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					// sendMessage reads the FBLogin table's param on the Lua thread, where Lua
					// wrote it.
					LuaEvent.sendMessage("FBLogin", 110);
				}
			});
		}
	}

	/**
	 * Same flow as FBLoginOnUi, with the Lua-thread steps split into named runnables.
	 */
	private static class QXLoginOnUi implements Runnable {

		public void run() {
			// With no network the login is not attempted: the toast and hideLoading run here, and
			// QXLoginCancelOnLua gives Lua a cancel for QXLogin; otherwise QXLoginSendOnLua sends
			// message 220.
			if (!Utility.instance.isNetworkAvailable()) {
				UtilTool.showToast(AppGame.GetString("net_no_ready"));
				Utility.instance.hideLoading();
				AppActivity.mActivity.runOnLuaThread(new QXLoginCancelOnLua());
				return;
			}
			AppActivity.mActivity.runOnLuaThread(new QXLoginSendOnLua());
		}
	}

	private static class QXLoginCancelOnLua implements Runnable {

		public void run() {
			// Cancels the pending QXLogin event on the Lua side instead of sending its message.
			HandMachine.getHandMachine().luaCallEventCancel("QXLogin");
		}
	}

	private static class QXLoginSendOnLua implements Runnable {

		public void run() {
			// Sends message 220 under the QXLogin name, where QXLoginCancelOnLua sends the cancel.
			LuaEvent.sendMessage("QXLogin", 220);
		}
	}

	/**
	 * Only hops threads: Lua posts to the UI thread, and this goes straight back to the Lua
	 * thread.
	 */
	private static class ShareToSysaToOnUi implements Runnable {

		public void run() {
			// The dict reads and the send run on the Lua thread.
			AppActivity.mActivity.runOnLuaThread(new ShareToSysaToOnLua());
		}
	}

	private static class ShareToSysaToOnLua implements Runnable {

		public void run() {
			String title = AppActivity.dict_get_string("shareToSysaTo", "title");
			String text = AppActivity.dict_get_string("shareToSysaTo", "text");
			String imgPath = AppActivity.dict_get_string("shareToSysaTo", "imgPath");
			// Bundle keys differ from the dict keys they come from: text is stored as "desciption" and
			// imgPath as "pic".
			Bundle bundle = new Bundle();
			bundle.putString("name", title);
			bundle.putString("pic", imgPath);
			bundle.putString("desciption", text);
			// Message 223 carries the Bundle; unlike the FB feed, no "link" key is set.
			LuaEvent.sendMessage(223, bundle);
		}
	}

	private static class SendFeedFBOnUi implements Runnable {

		public void run() {
			// The dict reads and the send run on the Lua thread.
			AppActivity.mActivity.runOnLuaThread(new SendFeedFBOnLua());
		}
	}

	private static class SendFeedFBOnLua implements Runnable {

		public void run() {
			System.out.println("devtrace SendFeedFB");
			String name = AppActivity.dict_get_string("SendFeedFB", "name");
			String link = AppActivity.dict_get_string("SendFeedFB", "link");
			String pic = AppActivity.dict_get_string("SendFeedFB", "pic");
			String message = AppActivity.dict_get_string("SendFeedFB", "message");
			// The dict's "message" entry is passed on under "desciption". Name, link and pic keep
			// their dict key names.
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("link", link);
			bundle.putString("pic", pic);
			bundle.putString("desciption", message);
			// Same Bundle keys as ShareToFbFriend, but sent as message 204 instead of 205.
			LuaEvent.sendMessage(204, bundle);
		}
	}

	private static class ShareToFbFriendOnUi implements Runnable {

		public void run() {
			// The dict reads and the send are posted to the Lua thread, so they run there and not on
			// the calling thread.
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					System.out.println("devtrace ShareToFbFriend");
					Bundle bundle = new Bundle();
					String link = AppActivity.dict_get_string("ShareToFbFriend", "link");
					String name = AppActivity.dict_get_string("ShareToFbFriend", "name");
					// Here the dict key and the Bundle key are both "desciption", so every key maps to
					// itself.
					String desciption = AppActivity.dict_get_string("ShareToFbFriend", "desciption");
					String pic = AppActivity.dict_get_string("ShareToFbFriend", "pic");
					bundle.putString("link", link);
					bundle.putString("name", name);
					bundle.putString("desciption", desciption);
					bundle.putString("pic", pic);
					LuaEvent.sendMessage(205, bundle);
				}
			});
		}
	}

	/**
	 * Tags every server event with the handle openServer gave the server.
	 */
	private static class ServerEvents implements Server.ServerListener {

		/**
		 * Handle of the listening server. Every callback reports it so Lua can tell servers apart.
		 */
		private final int handle;

		ServerEvents(int serverHandle) {
			handle = serverHandle;
		}

		public void onAccept(Client client) {
			// register the accepted client under a fresh handle before notifying Lua
			LuaEvent.mClientHandle++;
			// Copied into a final local so the Runnable reports this client's handle, even if another
			// accept bumps the shared counter before the Lua thread runs. Handles start one above the
			// counter's previous value.
			final int clientHandle = LuaEvent.mClientHandle;
			// The client is in the map and has its listener before Lua hears of it, so Lua can use
			// the handle in sendPacket straight away.
			LuaEvent.mClientMap.put(clientHandle, client);
			LuaEvent.SetClientListener(client, clientHandle);
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					// Lua gets both handles: the listening server's and the accepted client's.
					AppActivity.dict_set_int("onServerAccept", "handle", handle);
					AppActivity.dict_set_int("onServerAccept", "client", clientHandle);
					AppActivity.call_lua("NativeNet.onServerAccept");
				}
			});
		}

		public void onClose() {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_int("onServerClose", "handle", handle);
					AppActivity.call_lua("NativeNet.onServerClose");
				}
			});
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
			});
		}
	}

	/**
	 * Made by SetClientListener, for connected and accepted clients alike.
	 */
	private static class ClientEvents implements SocketBase.SocketListener {

		/**
		 * Handle the client was registered under. Every event carries it back to Lua.
		 */
		private final int handle;

		ClientEvents(int clientHandle) {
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
			});
		}

		public void onConnect() {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_int("onClientConnect", "handle", handle);
					AppActivity.call_lua("NativeNet.onClientConnect");
				}
			});
		}

		/**
		 * err is passed to Lua unchanged under "error".
		 */
		public void onError(final int err) {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_int("onClientError", "handle", handle);
					AppActivity.dict_set_int("onClientError", "error", err);
					AppActivity.call_lua("NativeNet.onClientError");
				}
			});
		}

		public void onOpen() {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_int("onClientOpen", "handle", handle);
					AppActivity.call_lua("NativeNet.onClientOpen");
				}
			});
		}

		public void onRecv(Packet packet) {
			// Converted and trimmed here, before posting, so the Runnable holds only the text.
			// Surrounding whitespace never reaches Lua.
			final String pak = packet.toString().trim();
			// The trimmed text is captured before posting, so the Runnable does not hold the
			// Packet.
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_int("onClientRecv", "handle", handle);
					AppActivity.dict_set_string("onClientRecv", "packet", pak);
					AppActivity.call_lua("NativeNet.onClientRecv");
				}
			});
		}

		/**
		 * Sent packets are not reported to Lua.
		 */
		public void onSend(Packet packet) {
		}
	}

	private static class BroadcastEvents implements Broadcast.BroadcastListener {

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
			});
		}
	}

	/**
	 * Extends the manager's listener class instead of implementing an interface, so any callback
	 * not overridden here keeps the base class behaviour.
	 */
	private static class DownloadEvents extends ResumableDownloadManager.DownloadEventListener {

		/**
		 * Downloads have no handle, so every callback passes the url for Lua to tell them apart.
		 */
		public void onError(final String url, final int errorCode) {
			// Each event writes to its own dict table, named after its Lua callback, and the call
			// follows on the same thread.
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_string("onDownloadError", "url", url);
					AppActivity.dict_set_int("onDownloadError", "errorCode", errorCode);
					AppActivity.call_lua("NativeEvent.onDownloadError");
				}
			});
		}

		public void onFinish(final String url, final String fileName) {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_string("onDownloadFinish", "url", url);
					AppActivity.dict_set_string("onDownloadFinish", "fileName", fileName);
					AppActivity.call_lua("NativeEvent.onDownloadFinish");
				}
			});
		}

		public void onPause(final String url) {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_string("onDownloadPause", "url", url);
					AppActivity.call_lua("NativeEvent.onDownloadPause");
				}
			});
		}

		/**
		 * Progress is forwarded as given, with no range check here.
		 */
		public void onProgressUpdate(final String url, final int progress) {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_string("onDownloadProgressUpdate", "url", url);
					// For example, progress 40 for a url reaches Lua as
					// onDownloadProgressUpdate.progress = 40, together with that url.
					AppActivity.dict_set_int("onDownloadProgressUpdate", "progress", progress);
					AppActivity.call_lua("NativeEvent.onDownloadProgressUpdate");
				}
			});
		}

		public void onStart(final String url) {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				public void run() {
					AppActivity.dict_set_string("onDownloadStart", "url", url);
					AppActivity.call_lua("NativeEvent.onDownloadStart");
				}
			});
		}
	}
}
