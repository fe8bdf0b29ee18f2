/*
 * Runs a small game activity against the SDK under Robolectric, with SdkServer answering the SDK's
 * requests. The test starts SdkServer and builds GameActivity. GameActivity's onCreate loads the
 * channel credentials and calls Platform.initPlatform with one listener. That listener calls
 * Platform.login when init reports INIT_STATUS_SUCC. The test then pumps the main looper until the
 * SDK starts a screen or the wait runs out, prints which screen opened, and stops the server.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.landelia.sdk.google.Purchase;
import com.landelia.sdk.listener.PlatformListener;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.server.SdkServer;
import com.landelia.sdk.services.User;
import com.landelia.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: a game that calls the SDK. Run with `mvn -q -Pexample test`: Robolectric plays the device,
 * the server stand-in of stubs/ answers on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/** The game's part: initialise the SDK, and log in once it is ready. */
	public static class GameActivity extends Activity {

		/**
		 * One listener object gets both the init result and the login result. Inside its methods,
		 * "this" is this listener and not the activity.
		 */
		private final PlatformListener listener = new PlatformListener() {
			@Override
			public void onInitializeResult(int code, String arg) {
				System.out.println("game: init result " + code);
				if (code == PlatformBean.INIT_STATUS_SUCC) {
					// Passing "this" sends the login result back to the same listener. Login is
					// tried only after a successful init, so Platform.login is never called before
					// the session exists.
					Platform.login(GameActivity.this, this);
				}
			}

			@Override
			public void loginResult(int code, User userInfo) {
				System.out.println("game: login result " + code + (userInfo != null ? " uid " + userInfo.uid : ""));
			}

			@Override
			public void paymentResult(int code, Purchase result) {
				System.out.println("game: payment result " + code);
			}

			@Override
			public void logout() {
				System.out.println("game: logout");
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must run before the next line: initPlatform reads PlatformBean.soapUser and soapPwd
			// at the moment of the call. Without it, those fields keep whatever value they held
			// before. The boolean result is ignored here.
			GeneraryUsing.readChannelId(this); // soapuser and soappwd from assets/zConfig/packetid.properties
			int status = Platform.initPlatform(this, false, "10002", PlatformBean.soapUser, PlatformBean.soapPwd, listener);
			System.out.println("game: initPlatform returned " + status);
		}
	}

	@Test
	public void run() throws Exception {
		// The server is started before the activity is built, because onCreate sends the init
		// request straight away.
		SdkServer server = new SdkServer(0, "test", "test");
		server.start();
		System.out.println("server stand-in: " + PlatformBean.INITURL);
		// setup() runs the activity through onCreate, so initPlatform has been called by the time
		// get() returns.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Intent screen = null;
		// Waits for at most 250 rounds of 20 ms, about 5 seconds. The loop stops at the first
		// activity the SDK starts.
		for (int i = 0; i < 250 && screen == null; i++) {
			// The HTTP answers reach the SDK as work posted to the main looper. Under Robolectric
			// that work runs only when the looper is idled, so it is idled on every round.
			shadowOf(Looper.getMainLooper()).idle();
			screen = shadowOf(game).getNextStartedActivity();
			// The sleep gives the background HTTP thread time to get its answer before the next
			// idle.
			Thread.sleep(20);
		}
		// Prints "nothing" when the loop ran out without any screen being started.
		System.out.println("SDK opened: " + (screen != null ? screen.getComponent().getClassName() : "nothing"));
		server.stop();
	}
}
