/*
 * Robolectric tests that drive JniHelper with Console.run lines, as the native side would. They
 * check the native callbacks recorded by ShadowJniHelper, JniHelper's fields, the intents started
 * outside the app, and the last requests the SDK classes here received. Each test begins from
 * Console.start with WeChat answering OK and an empty call list. expect checks and clears the
 * calls, so each check covers only the calls since the previous one.
 */
package nativegame;

import static nativegame.Console.run;
import static nativegame.ShadowJniHelper.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.net.wifi.*;

import com.games.nantongcpgame.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.openapi.*;

import java.io.*;
import java.nio.*;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.xianliao.im.sdk.modelmsg.*;

import FenvaZo.JniHelper;

/** The game's jobs, played as the native side plays them (Console). */
@RunWith(RobolectricTestRunner.class)
public class JniHelperTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Reset before each test because errCode is static and some tests set a refusal or a
		// cancel.
		IWXAPI.errCode = 0;
		Console.start();
		calls.clear();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then returns without failing; the
		// caller's assertion reports the timeout.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/** These native callbacks and no others came since the last check (waiting for those from other threads). */
	static void expect(String... expected) throws InterruptedException {
		// With no expected calls the wait ends at once, so expect() checks that the list is empty
		// at that moment.
		waitFor(() -> calls.size() >= expected.length);
		assertEquals(List.of(expected), calls);
		calls.clear();
	}

	@Test
	public void startsAndForwardsDeviceValues() throws Exception {
		shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("a4:50:46:12:34:56");
		assertSame(Robolectric.buildActivity(AppActivity.class).setup().get(), JniHelper.MainActivity);
		assertEquals("a4:50:46:12:34:56", run("GetMac 0"));
		// Level 45 of scale 50 is 90 percent, which is what onBatteryResult must report.
		run("broadcast android.intent.action.BATTERY_CHANGED level=45 scale=50");
		// Fixes the Wi-Fi level that the activity's RSSI receiver computes; the test expects
		// onWifiResult(2) from it.
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		run("broadcast android.net.wifi.RSSI_CHANGED newRssi=-75");
		run("signal -100");
		run("GetBatteryBroadcastValue");
		run("GetWifiBroadcastValue");
		run("GetSingnalBroadcastValue");
		expect("onBatteryResult(90)", "onWifiResult(2)", "onSingnalResult(2)");
	}

	@Test
	public void reportsLocation() throws Exception {
		// No fix is known yet, so nothing comes back. After the simulated GPS location arrives,
		// the same request answers at once from the last known fix, with addType 1 for GPS.
		run("getCurrentWx");
		expect();
		run("location 120.5 32.25");
		expect("onweizhiSuccess(120.5, 32.25, 1)");
		run("getCurrentWx");
		expect("onweizhiSuccess(120.5, 32.25, 1)");
	}

	@Test
	public void picksRoomCodeFromClipboard() throws Exception {
		JniHelper.isRegWx = false;
		run("copyToClip 天天南通长牌[012345]");
		run("houTaiDaoQianTai");
		// While isRegWx is false, returning to the foreground reports nothing, but RegetWx does
		// read the clipboard.
		expect();
		run("RegetWx");
		// The code reaches the game as an int, so 012345 becomes 12345.
		expect("onUILSuccess(12345)");
		run("copyToClip 天天南通长牌[111111]");
		run("RegetWx");
		expect("onUILSuccess(111111)");
		run("houTaiDaoQianTai");
		run("copyToClip [234567]");
		run("houTaiDaoQianTai");
		run("copyToClip 天天南通长牌[2345]");
		run("houTaiDaoQianTai");
		// None of these three returns is reported: 111111 unchanged, a bracketed code without the
		// 天天南通长牌 prefix, and a four-digit code.
		expect();
		// Only the clip's second item holds a code, and it is still found.
		ClipData clip = ClipData.newPlainText("text", "hello");
		clip.addItem(new ClipData.Item("天天南通长牌[345678]"));
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
		run("houTaiDaoQianTai");
		expect("onUILSuccess(345678)");
	}

	@Test
	public void updatesGame() throws Exception {
		// With second argument 1 the URL leaves the app as a started intent; with 2 it is queued
		// in DownloadManager.
		run("UpdateGame http://example.org/game.apk 1");
		assertEquals(Uri.parse("http://example.org/game.apk"), Console.started.get(0).getData());
		run("UpdateGame http://example.org/new.apk 2");
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Uri.parse("http://example.org/new.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
		// The installed package is signed 0a0b, and the downloaded archive 0c0d.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {new Signature("0c0d")};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo("/mnt/sdcard/download/ntcp20170710.2.0.0.2.apk", archive);
		run("broadcast " + DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Mismatched signatures start no installer, so started still holds only the first intent.
		assertEquals(1, Console.started.size());
		archive.signatures = new Signature[] {new Signature("0a0b")};
		run("UpdateGame http://example.org/new.apk 2");
		run("broadcast " + DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Once the signatures match, the completed download starts an intent of the
		// package-archive type.
		assertEquals("application/vnd.android.package-archive", Console.started.get(1).getType());
	}

	@Test
	public void fetchesPayCallbackUrl() throws Exception {
		String url = "http://pay.example/pay/110";
		// The request goes through the HTTP proxy that Console set, and its server builds the
		// reply from the requested host and payID.
		run("getUri");
		waitFor(() -> url.equals(JniHelper.m_URL));
		assertEquals(url, JniHelper.m_URL);
		// With the proxy at port 1 the fetch fails, and m_URL is then set to an empty string.
		System.setProperty("http.proxyPort", "1");
		run("getUri");
		waitFor(() -> "".equals(JniHelper.m_URL));
		assertEquals("", JniHelper.m_URL);
	}

	@Test
	public void registersWeChatUnderNewAppId() throws Exception {
		run("RegetWxAgin wxnew secret1");
		IWXAPI api = AppActivity.wxApi;
		assertEquals("wxnew", api.registered);
		// A second call with the same app id keeps the existing API object and the first secret.
		run("RegetWxAgin wxnew secret2");
		assertSame(api, AppActivity.wxApi);
		assertEquals("secret1", WXEntryActivity.AppSecret);
	}

	@Test
	public void logsInWithWeChat() throws Exception {
		run("RegetWxAgin wxlogin secret");
		run("WXLogin");
		// The login code is the request's identity hash in hex. Console's server derives unionid U
		// plus the code, nickname player plus the code, and the avatar URL from it, so the
		// expected callback is built the same way.
		String code = Integer.toHexString(System.identityHashCode(AppActivity.wxApi.last));
		expect("onLoginResult(U" + code + ", player" + code + ", http://127.0.0.1/" + code + ".png, 1)");
		// -4 makes the reply a refusal, which WXEntryActivity only logs, so no callback follows.
		IWXAPI.errCode = -4;
		run("WXLogin");
		expect();
	}

	/**
	 * Runs one share line and checks what WeChat received: scene 0 or 1, and, when thumbWidth is
	 * positive, the decoded thumbnail's width.
	 */
	static SendMessageToWX.Req share(String line, int scene, int thumbWidth) throws Exception {
		run(line);
		SendMessageToWX.Req req = (SendMessageToWX.Req) AppActivity.wxApi.last;
		assertEquals(scene, req.scene);
		if (thumbWidth > 0) {
			assertEquals(thumbWidth, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
		}
		return req;
	}

	/**
	 * Writes a blank width × width PNG to a temp file and returns its path, for share lines that
	 * read images from disk.
	 */
	static String png(int width) throws Exception {
		File file = File.createTempFile("shot", ".png");
		Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		return file.getPath();
	}

	@Test
	public void sharesToWeChat() throws Exception {
		run("RegetWxAgin wxshare secret");
		// The last word picks the scene: false gives 0 and true gives 1.
		SendMessageToWX.Req req = share("weixinShareFromInternet title des x http://example.org/a false", 0, 120);
		assertEquals("http://example.org/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("title", req.message.title);
		req = share("weixinShareFromLocal title des share.png http://example.org/b true", 1, 120);
		assertEquals("http://example.org/b", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// When sharing from a local image, the title sent is the description argument.
		assertEquals("des", req.message.title);
		String big = png(300);
		// The 300-pixel image is sent at full size, while its thumbnail is scaled to 120 wide.
		req = share("weixinShareFromScreen " + big + " false", 0, 120);
		byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
		assertEquals(300, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
		// When sharing from a URL, the second, 60-wide image becomes the thumbnail.
		share("weixinShareFromUrl " + big + " " + png(60) + " true", 1, 60);
		req = share("weixinShareFromText title hello false", 0, 0);
		assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
		// Each successful share returns through WXEntryActivity as onWXShareSuccess, five in all.
		expect("onWXShareSuccess()", "onWXShareSuccess()", "onWXShareSuccess()", "onWXShareSuccess()", "onWXShareSuccess()");
		// -2 counts as a failed share and becomes onWXShareCancel.
		IWXAPI.errCode = -2;
		share("weixinShareFromText title hello true", 1, 0);
		expect("onWXShareCancel()");
	}

	@Test
	public void sharesLinkToXianLiao() throws Exception {
		run("XianLiaoshareLink title des x http://example.org/c false");
		SGMediaMessage msg = AppActivity.xianLiaoApi.last.mediaMessage;
		assertEquals("title", msg.title);
		assertEquals("des", msg.description);
		assertEquals("http://example.org/c", ((SGLinkObject) msg.mediaObject).shareUrl);
		// Like the WeChat link shares, the XianLiao link gets a thumbnail 120 pixels wide.
		assertEquals(120, ((SGLinkObject) msg.mediaObject).thumbnail.getWidth());
	}

	@Test
	public void recordsVoice() throws Exception {
		// Stopping before any start gives null.
		assertNull(run("stopSoundRecord"));
		run("startSoundRecord");
		// At 8000 samples per second and 2 bytes each, 300 ms is about 4800 bytes, so more than
		// 3000 data bytes shows the recorder kept reading in real time.
		run("sleep 300");
		byte[] wav = Files.readAllBytes(new File((String) run("stopSoundRecord")).toPath());
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFFWAVEfmt data", new String(wav, 0, 4) + new String(wav, 8, 8) + new String(wav, 36, 4));
		// The RIFF size must equal the file length minus 8, and the data size the file length
		// minus the 44-byte header.
		assertEquals(wav.length - 8, header.getInt(4));
		assertEquals(1, header.getShort(22));
		assertEquals(16, header.getShort(34));
		assertEquals(wav.length - 44, header.getInt(40));
		assertTrue(wav.length > 44 + 3000);
	}
}
