package com.landelia.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.landelia.sdk.activity.LoginActivity;

import com.facebook.AccessToken;
import com.landelia.sdk.google.Purchase;
import com.landelia.sdk.listener.PlatformListener;
import com.landelia.sdk.platform.ConfigManager;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.UserManager;
import com.landelia.sdk.server.SdkServer;
import com.landelia.sdk.services.LoginService;
import com.landelia.sdk.services.User;
import com.landelia.sdk.util.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A game activity, the server stand-in on 127.0.0.1, and a listener that records what it is told. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected SdkServer server;
	protected Activity game;
	protected final Recorder listener = new Recorder();

	public static class Recorder extends PlatformListener {
		public final List<String> calls = new ArrayList<String>();
		public User user;
		public Purchase purchase;

		@Override public void onInitializeResult(int code, String arg) { calls.add("init " + code); }
		@Override public void loginResult(int code, User userInfo) { calls.add("login " + code); user = userInfo; }
		@Override public void registerResult(int code) { calls.add("register " + code); }
		@Override public void logout() { calls.add("logout"); }
		@Override public void paymentResult(int code, Purchase result) { calls.add("pay " + code); purchase = result; }
		@Override public void userInitiativeLogoutResult(int code, String arg) { calls.add("userLogout " + code); }
	}

	@Before
	public void startServerAndGame() throws Exception {
		server = new SdkServer(0, "test", "test");
		server.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// the SDK keeps its state in static fields, which outlive a test
		ConfigManager.setInitSDK(game, false);
		LoginService.isLogin = false;
		Platform.sessionid = "";
		UserManager.setShowAutoLoginView(true);
		AccessToken.setCurrentAccessToken(null);
		Field context = LoginService.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Initialises the SDK as a game does and waits for the session id. */
	protected void init() {
		Platform.initPlatform(game, false, "10002", "test", "test", listener);
		waitFor(() -> Platform.sessionid.length() > 0);
		UserManager.setDelayLogin(true, 3);
	}

	/** Logs in on LoginActivity as a player does, with an account that the server knows. */
	protected LoginActivity loginByHand(String email, String password) {
		server.addAccount(email, password);
		Platform.login(game, listener);
		LoginActivity login = next(game, LoginActivity.class);
		type(login, "login_username", email);
		type(login, "login_password", password);
		click(login, "login_login");
		waitFor(() -> listener.calls.contains("login 11"));
		return login;
	}

	protected static View view(Activity activity, String id) {
		return activity.findViewById(ResUtils.getId(id, activity));
	}

	protected static void type(Activity activity, String id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	protected static void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	/** Runs the main looper until the condition holds, for a few seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Lets pending HTTP answers arrive when the test expects none to change anything. */
	protected static void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity that the given one started last, created and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
