/*
 * Runs ResultActivity against StubServer with a label already judged, then checks the uploaded
 * form, the dialog answers, the page posted into the WebView, sharing, the music player, back
 * handling and exit. Every test goes through judged, which starts Main so that AppManager exists,
 * sets coordinates and a bitmap, and launches ResultActivity with the Base64 of a
 * semicolon-separated record. It then waits until the upload is recorded and either the yes/no
 * dialog or the result text appears. decryptDES reopens what the app sealed, so posted fields can
 * be checked. productPageLoaded extends judged by replaying the WebView client's page callbacks by
 * hand.
 */
package com.velsaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.desclass.DES;
import com.velsaria.app.ui.MyDialog;
import com.velsaria.app.ui.ResultActivity;
import com.velsaria.app.ui.WebShowActivity;
import com.velsaria.stub.StubServer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ResultTest extends AppTestBase {
	/**
	 * Set by judged, which every test reaches directly or through productPageLoaded.
	 */
	private ResultActivity result;

	/**
	 * The key bytes also serve as the IV, so the key must be exactly 8 UTF-8 bytes long, or init
	 * throws.
	 */
	private static String decryptDES(String base64, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** Main joins AppManager, then a judged label of the code comes in as the scan hands it on. */
	private void judged(String code) throws Exception {
		Robolectric.buildActivity(Main.class).setup();
		AppManager.getAppManager().SetLat(25.04);
		AppManager.getAppManager().SetLng(102.71);
		// The record is "LB1;1;", then the code's UTF-8 bytes as lowercase hex, then a fixed
		// 64-byte hex field; for "AB" the middle field is "4142".
		StringBuilder data = new StringBuilder("LB1;1;");
		for (byte b : code.getBytes(StandardCharsets.UTF_8)) {
			data.append(String.format("%02x", b));
		}
		data.append(';').append("7f".repeat(64));
		// AppManager is given a plain grey 40x40 label bitmap before ResultActivity starts.
		Bitmap label = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		label.eraseColor(Color.GRAY);
		AppManager.getAppManager().setBitmap(label);
		// The record reaches the activity as the Base64 of its UTF-8 bytes under the txtFile
		// extra, in the same form ScanTest expects from CaptureActivity.
		Intent intent = new Intent().putExtra("txtFile",
				java.util.Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
		result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		// The upload does not finish on the spot, so this waits for both StubServer's copy of the
		// form and the reply on screen: either a MyDialog, or result text shown at once.
		runUntil("the server's reply", () -> StubServer.lastUpload != null
				&& (ShadowDialog.getLatestDialog() instanceof MyDialog || !text(R.id.resultText).isEmpty()));
	}

	/** The product page's reply is posted, and the renderer reports the page started, then finished with its title. */
	private void productPageLoaded() throws Exception {
		// Registers the music URL with the MediaPlayer shadow so that the activity's player
		// accepts it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://jb.vendor.example:90/zzserver/css/music/tea_mp3.mp3"),
				new ShadowMediaPlayer.MediaInfo());
		judged("VS-0001-2026");
		answer(R.id.Dialogbuttonyes);
		WebView web = result.findViewById(R.id.webView1);
		HostShadows.ShadowPostWebView page = Shadow.extract(web);
		// The shadow returns this title from getTitle once the page has finished.
		page.title = "云岭春茶礼盒";
		// Robolectric never loads the posted page, so the client's callbacks are called by hand,
		// started before finished, as a real load would order them.
		page.getWebViewClient().onPageStarted(web, page.postedUrl, null);
		page.getWebViewClient().onPageFinished(web, page.postedUrl);
	}

	private String text(int id) {
		return ((TextView) result.findViewById(id)).getText().toString();
	}

	private void answer(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is the yes/no MyDialog.
		assertTrue(dialog instanceof MyDialog);
		dialog.findViewById(button).performClick();
	}

	@Test
	public void uploadReachesServerAndTextReplyShowsAfterYes() throws Exception {
		judged("VS-0002-2026");
		Map<String, String> form = StubServer.lastUpload;
		assertEquals("1.0", form.get("version"));
		// The coordinates come back as the doubles set in judged, written as decimal strings.
		assertEquals("102.71", form.get("longitude"));
		assertEquals("25.04", form.get("latitude"));
		assertFalse(form.get("file").isEmpty());
		assertTrue(form.get("txt").length() > 100);
		answer(R.id.Dialogbuttonyes);
		assertTrue(text(R.id.resultText).startsWith("正品：该标签已登记"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.resultTSView).getVisibility());
	}

	@Test
	public void httpReplyIsPostedIntoTheWebViewWithVerAndUpd() throws Exception {
		judged("VS-0001-2026");
		answer(R.id.Dialogbuttonyes);
		HostShadows.ShadowPostWebView web = Shadow.extract(result.findViewById(R.id.webView1));
		assertEquals("http://127.0.0.1:10002/zzserver/product/tea.jsp", web.postedUrl);
		String posted = new String(web.postedData, StandardCharsets.UTF_8);
		// The body holds the code id, a ver field and the URL-encoded upd field, in that order.
		assertTrue(posted, posted.startsWith("id=VS-0001-2026&ver=1.0A&upd="));
		String sealed = URLDecoder.decode(posted.substring(posted.indexOf("upd=") + 4), "UTF-8");
		// upd decrypts to exactly three parts joined by four commas.
		String[] parts = decryptDES(sealed, "DES_KEY_").split(",,,,");
		assertEquals(3, parts.length);
		String serverTime = decryptDES(parts[1], "DES_KEY_");
		// The second part is a time sealed with the fixed key, and its last 8 characters key the
		// third part, which must decrypt back to the first; a time of 1234567890123 gives the key
		// 67890123.
		assertEquals(parts[0], decryptDES(parts[2], serverTime.substring(serverTime.length() - 8)));
	}

	@Test
	public void checkAgainReplyShowsAtOnceWithoutDialog() throws Exception {
		// For this code the reply is shown at once, with no yes/no dialog.
		judged("VS-9999-2026");
		assertTrue(text(R.id.resultText).contains("再次鉴别"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
	}

	@Test
	public void noShowsTheHintAndTheImage() throws Exception {
		judged("VS-0002-2026");
		answer(R.id.Dialogbuttonno);
		assertTrue(text(R.id.resultText).contains("提示"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.imageView1).getVisibility());
	}

	@Test
	public void encryptDESDecryptsWithJavaxCrypto() throws Exception {
		// The same value goes in as key and IV, matching decryptDES, which uses the key as the IV.
		String sealed = DES.encryptDES("1765843200000null495", "12345678", "12345678");
		assertEquals("1765843200000null495", decryptDES(sealed, "12345678"));
	}

	@Test
	public void backWaitsForALocationFix() throws Exception {
		judged("VS-0002-2026");
		result.findViewById(R.id.btn_back).performClick();
		// Without a location fix, back only shows a toast and the activity stays open.
		assertEquals(result.getString(R.string.location_close), ShadowToast.getTextOfLatestToast());
		assertFalse(result.isFinishing());
		// Setting the flag directly is enough for the next press to finish the activity.
		AppManager.getAppManager().location.bLocationOK = true;
		result.findViewById(R.id.btn_back).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void leavingWithTheBackKeyLocatesAgain() throws Exception {
		judged("VS-0002-2026");
		// Locating is stopped first, so the assert can only pass if the back key started it again.
		AppManager.getAppManager().location.stoplocate();
		result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppManager.getAppManager().location.bLocation);
	}

	@Test
	public void shareOpensThePopupAndSharesThroughTheStandIns() throws Exception {
		judged("VS-0002-2026");
		answer(R.id.Dialogbuttonyes);
		result.findViewById(R.id.imageView21).performClick();
		PopupWindow popup = shadowOf(result.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.imageViewWX1).performClick();
		// Under Robolectric the WeChat option only answers with this toast.
		assertEquals("请安装微信后再进行分享!", ShadowToast.getTextOfLatestToast());
		popup.getContentView().findViewById(R.id.imageViewQQ2).performClick();
		// The QQ share reports success later, hence the wait for its toast.
		runUntil("QQ's answer", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void productPageSharesToWeChatFriendsWithItsLogo() throws Exception {
		productPageLoaded();
		List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<>();
		IWXAPI wx = AppManager.getAppManager().api;
		// A dynamic proxy around the current api records each sendReq request and then forwards
		// every call to it, so sharing otherwise behaves as before.
		AppManager.getAppManager().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
				new Class<?>[] { IWXAPI.class }, (proxy, method, args) -> {
					if (method.getName().equals("sendReq")) {
						sent.add((SendMessageToWX.Req) args[0]);
					}
					return method.invoke(wx, args);
				});
		result.findViewById(R.id.imageView21).performClick();
		shadowOf(result.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imageViewWX2)
				.performClick();
		// The list is a CopyOnWriteArrayList, so adds made on another thread are seen here.
		runUntil("the share", () -> !sent.isEmpty());
		assertEquals(1, sent.size());
		SendMessageToWX.Req req = sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("云岭春茶礼盒", req.message.title);
		assertEquals("http://127.0.0.1:10002/zzserver/product/tea_fx.jsp",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// the page's logo (64 pixels) from the picture server, not the maker's picture (96)
		assertEquals(64, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
	}

	@Test
	public void productPageMusicPlaysUntilBack() throws Exception {
		productPageLoaded();
		// Reads the activity's private mp field.
		MediaPlayer mp = ReflectionHelpers.getField(result, "mp");
		// as on a device, a released player throws when it is used again
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		runUntil("the music", () -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED);
		result.findViewById(R.id.btn_back).performClick();
		// The back button released the player even though the activity stays open, since no fix
		// has arrived.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		// no location yet, so the page stays: the back key, then back again, use neither player nor page again
		result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result.findViewById(R.id.btn_back).performClick();
		assertFalse(result.isFinishing());
	}

	@Test
	public void exitClosesEveryActivityAndEndsTheProcess() throws Exception {
		judged("VS-0002-2026");
		// Copies AppManager's static activity stack before exit, so the list keeps its members
		// whatever exit does to the stack.
		List<Activity> stack = new ArrayList<>(ReflectionHelpers.<Stack<Activity>>getStaticField(AppManager.class, "activityStack"));
		assertTrue(stack.contains(result));
		result.findViewById(R.id.btn_exit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(ask).getMessage());
		List<Integer> exits = new ArrayList<>();
		SecurityManager old = System.getSecurityManager();
		// System.exit would end the test JVM, so this SecurityManager allows every permission but
		// turns exit into a recorded SecurityException.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit trapped");
			}
		});
		try {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs any exit work posted to the main looper while the trap is still
			// installed.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally so that later tests run without the trap.
			System.setSecurityManager(old);
		}
		// Exactly one exit, with status 0.
		assertEquals(List.of(0), exits);
		for (Activity activity : stack) {
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void linksOpenWebShowAndTelLinksTheDialer() throws Exception {
		judged("VS-0002-2026");
		WebView web = result.findViewById(R.id.webView1);
		ShadowWebView shadow = Shadow.extract(web);
		// Calling the client directly skips loading: an http link should start WebShowActivity,
		// and a tel: link an ACTION_DIAL intent.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:10002/zzserver/about.jsp");
		Intent link = shadowOf(result).getNextStartedActivity();
		assertEquals(WebShowActivity.class.getName(), link.getComponent().getClassName());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234");
		Intent dial = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The captured intent is reused to start WebShowActivity, which must load the URL it
		// carries.
		WebShowActivity page = Robolectric.buildActivity(WebShowActivity.class, link).setup().get();
		ShadowWebView shown = Shadow.extract(page.findViewById(R.id.webshowView1));
		assertEquals("http://127.0.0.1:10002/zzserver/about.jsp", shown.getLastLoadedUrl());
	}
}
