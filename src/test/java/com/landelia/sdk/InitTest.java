/*
 * Checks Platform.initPlatform against SdkServer. It covers the immediate return code, the later
 * callback code and the session id it stores. It also checks that an answer survives garbage
 * collection before delivery, how a refused or unreachable server is reported, that init can be
 * repeated without a second refresh loop, and the order in which bad arguments are refused. It
 * ends with the code that account calls return before init.
 */
package com.landelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;

import org.junit.Test;

import java.time.Duration;

/** Job 1: initialise. */
public class InitTest extends SdkTestBase {

	@Test
	public void initGetsSessionFromServer() {
		// The return value comes back at once. The result callback comes later, once the server
		// has answered.
		assertEquals(10, Platform.initPlatform(game, false, "10002", "test", "test", listener));
		waitFor(() -> listener.calls.contains("init 1"));
		assertTrue(Platform.sessionid.length() > 0);
		// The first request received is the session request, and it carries the API user in the
		// SOAP username element.
		assertTrue(server.received.get(0).contains("<username xsi:type=\"xsd:string\">test</username>"));
	}

	@Test
	public void answerSurvivesGarbageCollectionBeforeTheLooperRuns() throws Exception {
		Platform.initPlatform(game, false, "10002", "test", "test", listener);
		// Idling starts the request. The sleep then lets the answer arrive and wait in the main
		// looper's queue.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000); // the answer is back and queued for the main looper
		for (int i = 0; i < 3; i++) {
			// Several collections run while the answer waits. The callback still arriving depends
			// on AsyncHttpResponseHandler keeping itself reachable through its own Handler.
			System.gc();
		}
		waitFor(() -> listener.calls.contains("init 1"));
		assertTrue(Platform.sessionid.length() > 0);
	}

	@Test
	public void refusedOrUnreachableServerReportsInitFailure() {
		Platform.initPlatform(game, false, "10002", "test", "wrongkey", listener);
		waitFor(() -> listener.calls.contains("init 2"));
		listener.calls.clear();
		// With the server stopped, the second init cannot connect. It must also end with code 2
		// and an empty session id.
		server.stop();
		Platform.initPlatform(game, false, "10002", "test", "test", listener);
		waitFor(() -> listener.calls.contains("init 2"));
		assertEquals("", Platform.sessionid);
	}

	@Test
	public void initAgainKeepsOneRefreshLoop() {
		init();
		Platform.initPlatform(game, false, "10002", "test", "test", listener);
		// Moves the clock forward by one refresh interval. Two inits plus one refresh give 3
		// requests. A second refresh loop started by the repeated init would make 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Platform.sessionid_delayms));
		waitFor(() -> server.received.size() >= 3);
		settle();
		assertEquals(3, server.received.size());
	}

	@Test
	public void emptyArgumentsAreRefusedInOrderAndNothingStored() {
		PlatformBean.GAME_ID = "old";
		// The arguments are checked in order: an empty game id gives 7, an empty API user gives 20
		// and a null key gives 21. Each is refused before anything is stored, so GAME_ID stays
		// "old" and no request is sent.
		assertEquals(7, Platform.initPlatform(game, false, "", "test", "test", listener));
		assertEquals(20, Platform.initPlatform(game, false, "10002", "", "test", listener));
		assertEquals(21, Platform.initPlatform(game, false, "10002", "test", null, listener));
		assertEquals("old", PlatformBean.GAME_ID);
		settle();
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void accountCallsBeforeInitReturnNine() {
		// Before a successful init, every one of these calls returns 9.
		assertEquals(9, Platform.login(game, listener));
		assertEquals(9, Platform.loginout(game, listener));
		assertEquals(9, Platform.switchAccount(game, listener));
		assertEquals(9, Platform.userCenter(game, listener));
		assertEquals(9, com.landelia.sdk.platform.UserManager.setDelayLogin(true));
	}
}
