/*
 * Tests SMS and web payment raised from the Lua side. pay stores Lua's JSON in the smsPay table,
 * raises the event and returns the confirm dialog. Pressing that dialog's buttons leads to a text
 * sent through the shadowed SmsManager. radioSays then fires the sent PendingIntent with a result
 * code, which decides whether onPayResponse, onPayResponseFail or onPayResponseCancel is written
 * and which message dialog is shown. Dialogs and broadcasts arrive as posted work, so every step
 * idles the main looper before anything is read.
 */
package com.lanveria.iap.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.lanveria.iap.teleweb.TeleWebPayDialog;
import com.lanveria.lordland.zongcaipoker.Game;
import com.lanveria.lordland.zongcaipoker.R;
import com.lanveria.made.LuaEvent;

import java.util.Collections;

import engine.LuaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {

	private Game game;

	@Before
	public void startGame() {
		// The Lua stores are static, so they are cleared to keep one test's reports out of the
		// next.
		LuaActivity.dicts.clear();
		LuaActivity.luaCalls.clear();
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lua raises the pay event with its JSON; returns the confirm dialog. */
	private static AlertDialog pay(int event, String json) {
		LuaActivity.dict_set_string("smsPay", "param", json);
		LuaEvent.sendMessage("smsPay", event);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	private static ShadowSmsManager.TextSmsParams sent() {
		// Null when nothing has been sent, which is what the empty-token test relies on.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The radio reports how sending went, as the sent broadcast's result. */
	private void radioSays(int resultCode) throws Exception {
		// PendingIntent.send delivers the sent broadcast with the given result code, the way the
		// radio reports a finished send.
		sent().getSentIntent().send(game, resultCode, null);
		idle();
	}

	private String shown() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static Object lua(String table, String key) {
		// Returns null when the table itself is missing, so tests can assert on a report that
		// never came.
		return LuaActivity.dicts.get(table) == null ? null : LuaActivity.dicts.get(table).get(key);
	}

	@Test
	public void tokenSmsPayConfirmsSendsAndReports() throws Exception {
		String order = "{\"porder\":\"o1\",\"pmode\":31,\"proom\":1,\"token\":\"TK9\",\"servicenum\":\"1999\"}";
		// The confirm dialog shows the token; the positive button then sends the token as the text
		// to servicenum.
		assertTrue(shadowOf(pay(196, order)).getMessage().toString().contains("TK9"));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1999", sent().getDestinationAddress());
		assertEquals("TK9", sent().getText());
		radioSays(Activity.RESULT_OK);
		// Exactly one onPayResponse call per delivered message.
		assertEquals(1, Collections.frequency(LuaActivity.luaCalls, "NativeEvent.onPayResponse"));
		assertEquals("P", lua("onPayResponse", "status"));
		assertEquals("o1", lua("onPayResponse", "orderid"));
		// pmode keeps the integer type it had in the JSON.
		assertEquals(31, lua("onPayResponse", "pmode"));
		assertEquals(game.getString(R.string.send_sms_success), shown());

		// A failed and a cancelled order after the paid one are reported as themselves.
		press(pay(196, order.replace("o1", "o2").replace("31", "33")), DialogInterface.BUTTON_POSITIVE);
		// The order here is o2 with pmode 33 (o1 became o2, 31 became 33). A generic failure
		// writes "F" to the Fail table and leaves the first order's success table as it was.
		radioSays(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(game.getString(R.string.pay_fail), shown());
		assertEquals("F", lua("onPayResponseFail", "status"));
		assertEquals("o2", lua("onPayResponseFail", "orderid"));
		assertEquals(33, lua("onPayResponseFail", "pmode"));

		// The negative button sends nothing and reports "C" with the order id in the Cancel table.
		press(pay(196, order.replace("o1", "o3")), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(game.getString(R.string.pay_calcel), shown());
		assertEquals("C", lua("onPayResponseCancel", "status"));
		assertEquals("o3", lua("onPayResponseCancel", "orderid"));
	}

	@Test
	public void anEmptyTokenFailsWithNoSms() {
		// An empty token fails straight away: the fail message shows and no text is sent.
		pay(196, "{\"porder\":\"o1\",\"pmode\":31,\"proom\":1,\"token\":\"\",\"servicenum\":\"1999\"}");
		assertEquals(game.getString(R.string.pay_fail), shown());
		assertNull(sent());
	}

	@Test
	public void consumeCodeSmsPayTellsLuaAsItGoesOut() throws Exception {
		// Event 206 reads consumeCode and address, and sends consumeCode, a space and porder,
		// giving "ABC o2".
		press(pay(206, "{\"porder\":\"o2\",\"pmode\":32,\"proom\":0,\"consumeCode\":\"ABC\",\"address\":\"5678\"}"), DialogInterface.BUTTON_POSITIVE);
		// Lua is told the request went out once the player confirms, before the radio has
		// answered.
		assertTrue(LuaActivity.luaCalls.contains("NativeEvent.onPayRequestSend"));
		assertEquals("5678", sent().getDestinationAddress());
		assertEquals("ABC o2", sent().getText());
		radioSays(Activity.RESULT_OK);
		assertEquals("o2", lua("onPayResponse", "orderid"));
		assertEquals(32, lua("onPayResponse", "pmode"));
	}

	@Test
	public void webPayShowsItsPageStepsBackAndCloses() {
		LuaActivity.dict_set_string("openTeleWebPay", "payUrl", "https://pay.invalid/start");
		LuaEvent.openTeleWebPay();
		idle();
		TeleWebPayDialog dialog = (TeleWebPayDialog) ShadowDialog.getLatestDialog();
		WebView web = dialog.findViewById(R.id.webView1);
		View bar = dialog.findViewById(R.id.progressBar1);
		assertEquals("https://pay.invalid/start", shadowOf(web).getLastLoadedUrl());
		// The page client shows the progress bar when a page starts loading and hides it when the
		// page finishes.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://pay.invalid/start", null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://pay.invalid/start");
		assertEquals(View.GONE, bar.getVisibility());

		// With history, back steps the page back one and keeps the dialog open; without history,
		// back closes it.
		shadowOf(web).setCanGoBack(true);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(dialog.isShowing());
		shadowOf(web).setCanGoBack(false);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());

		LuaEvent.openTeleWebPay();
		idle();
		TeleWebPayDialog again = (TeleWebPayDialog) ShadowDialog.getLatestDialog();
		// The close button dismisses a second dialog, and closing reports status "P" to
		// onPayResponse.
		again.findViewById(R.id.bt_close).performClick();
		idle();
		assertFalse(again.isShowing());
		assertEquals("P", lua("onPayResponse", "status"));
	}
}
