// Stand-in for the game's native (C++) side, which calls JniHelper through JNI: it launches AppActivity under
// Robolectric and plays the game from standard input (README). Beside it stand a small HTTP server on 127.0.0.1
// for the pay server and WeChat's web API, and a microphone that gives silence in real time.
package nativegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.*;
import java.util.concurrent.*;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import FenvaZo.JniHelper;

@RunWith(RobolectricTestRunner.class)
public class Console {
	/** Intents the app started outside itself (browser, installer). */
	public static final List<Intent> started = new ArrayList<>();
	static final Map<String, String> profiles = new ConcurrentHashMap<>();
	static HttpServer server;
	static ExecutorService gl;

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Console.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		start();
		Scanner in = new Scanner(System.in, "utf-8");
		while (in.hasNextLine()) {
			String line = in.nextLine();
			if (!line.isBlank()) {
				run(line);
			}
		}
	}

	/** Starts the server, points the settings at it, and launches the app with a new GL thread. */
	public static void start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Console::answer);
			server.start();
		}
		String port = "" + server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("wx.api", "http://127.0.0.1:" + port + "/");
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
				java.util.concurrent.locks.LockSupport.parkNanos(size * 62500L);
				return size;
			}
		});
		gl = Executors.newSingleThreadExecutor();
		started.clear();
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	/** Plays one line (README); returns what a called method or a read field gave. */
	public static Object run(String line) throws Exception {
		String[] words = line.trim().split(" +");
		Application app = RuntimeEnvironment.getApplication();
		Object result = null;
		try {
			switch (words[0]) {
			case "broadcast":
				Intent intent = new Intent(words[1]);
				for (int i = 2; i < words.length; i++) {
					intent.putExtra(words[i].split("=")[0], Integer.parseInt(words[i].split("=")[1]));
				}
				app.sendBroadcast(intent);
				break;
			case "signal":
				shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder.newBuilder()
						.setCellSignalStrengths(List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(Integer.parseInt(words[1])).build())).build());
				break;
			case "location":
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLongitude(Double.parseDouble(words[1]));
				location.setLatitude(Double.parseDouble(words[2]));
				shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
				break;
			case "sleep":
				Thread.sleep(Long.parseLong(words[1]));
				break;
			default:
				result = gl.submit(() -> call(words)).get();
			}
		} catch (Exception e) {
			Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
			System.out.println(cause instanceof InvocationTargetException ? cause.getCause() : cause);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
				Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			} else {
				started.add(next);
				System.out.println("started " + next);
			}
		}
		return result;
	}

	static Object call(String[] words) throws Exception {
		for (Method method : JniHelper.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(words[0]) && types.length == words.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < args.length; i++) {
					String word = words[i + 1];
					args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == float.class ? Float.valueOf(word)
							: types[i] == boolean.class ? (Object) Boolean.valueOf(word) : word;
				}
				Object result = method.invoke(null, args);
				if (method.getReturnType() != void.class) {
					System.out.println(words[0] + " -> " + result);
				}
				return result;
			}
		}
		Object value = JniHelper.class.getField(words[0]).get(null);
		System.out.println(words[0] + " -> " + value);
		return value;
	}

	/** The pay server's callback address for a payID; WeChat's token for a code, and the profile for a token. */
	static void answer(HttpExchange exchange) throws java.io.IOException {
		URI uri = exchange.getRequestURI();
		Map<String, String> query = new HashMap<>();
		for (String pair : ("" + uri.getQuery()).split("&")) {
			query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
		}
		String code = query.get("code");
		String profile = profiles.get("" + query.get("access_token"));
		String body = "{\"errcode\":40029}";
		if (uri.getPath().equals("/MobileProviders/PayCallBackUrl")) {
			body = "http://" + uri.getHost() + "/pay/" + query.get("payID");
		} else if (uri.getPath().equals("/sns/oauth2/access_token") && code != null && !code.isEmpty() && query.containsKey("appid")) {
			String openid = query.get("appid") + "." + code;
			// This stored profile has only openid, unionid, nickname, headimgurl and sex. WeChat's
			// userinfo reply also carries province, city, country and privilege.
			profiles.put("T" + code, "{\"openid\":\"" + openid + "\",\"unionid\":\"U" + code + "\",\"nickname\":\"player" + code
					+ "\",\"headimgurl\":\"http://127.0.0.1/" + code + ".png\",\"sex\":1}");
			body = "{\"access_token\":\"T" + code + "\",\"openid\":\"" + openid + "\"}";
		} else if (uri.getPath().equals("/sns/userinfo") && profile != null && profile.contains("\"" + query.get("openid") + "\"")) {
			body = profile;
		}
		byte[] bytes = body.getBytes("utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
