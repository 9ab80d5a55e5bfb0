/*
 * Drives the CUserDefined bridge of a Robolectric-built MainActivity against a local
 * RankingServer. play sets the uid, score and max combo as system properties, which the game's
 * native side reports. Ranking tests fetch a ranking and then read rows back by index. Dialog
 * tests click buttons and idle the main looper before checking what was started.
 */
package com.daldavel.zombierunaway.up.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rankingserver.RankingServer;

/** The native game's calls into Java, made on the CUserDefined that MainActivity creates. */
@RunWith(RobolectricTestRunner.class)
public class CUserDefinedTest {
	private final RankingServer server = new RankingServer();
	private HttpServer http;
	private MainActivity activity;
	private CUserDefined game;

	@Before
	public void startGame() throws Exception {
		// Port 0 takes a free loopback port, and the proxy properties send the game's plain HTTP
		// requests to this server whatever host they name.
		http = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		// setup runs create, start and resume, so the activity has already built its CUserDefined.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Field userDefined = MainActivity.class.getDeclaredField("mUserDefined");
		userDefined.setAccessible(true);
		game = (CUserDefined) userDefined.get(activity);
	}

	@After
	public void stopServer() {
		http.stop(0);
	}

	/** What the game's natives report for the player. */
	private static void play(String uid, int score, int maxcombo) {
		System.setProperty("game.uid", uid);
		System.setProperty("game.score", String.valueOf(score));
		System.setProperty("game.maxcombo", String.valueOf(maxcombo));
	}

	@Test
	public void globalRankingFillsTheTableAndTheOwnRow() {
		play("alice", 300, 7);
		game.getRankingGlobal();
		play("bob", 500, 9);
		game.getRankingGlobal();
		play("me", 400, 8);
		game.getRankingGlobal();

		assertEquals(1, game.getRank(0));
		assertEquals("bob", game.getNickname(0));
		assertEquals(500, game.getScore(0));
		assertEquals(9, game.getMaxCombo(0));
		assertEquals(2, game.getRank(1));
		assertEquals("me", game.getNickname(1));
		assertEquals("alice", game.getNickname(2));
		assertEquals("me", game.getNickname(3));
		assertEquals(400, game.getScore(3));
		assertEquals(8, game.getMaxCombo(3));
		assertEquals(2, game.getMyrank());
		assertEquals(4, game.getNumOfRanking());
	}

	@Test
	public void friendsRankingSendsTheFriendsCommand() {
		play("me", 100, 2);
		game.getRankingFriends();
		assertEquals(Arrays.asList("zrw_ranking_friend"), server.commands);
		assertEquals("me", game.getNickname(0));
		assertEquals(1, game.getMyrank());
	}

	@Test
	public void readingTheRankingFollowsItsRules() {
		play("me", 100, 2);
		game.getRankingGlobal();
		assertEquals(0, game.getScore(5));
		assertEquals(0, game.getMaxCombo(5));
		assertThrows(NumberFormatException.class, () -> game.getRank(5));
		assertEquals(1, game.getMyrank());
		assertEquals(2, game.getNumOfRanking());

		play("", 100, 2); // no uid: the server answers with an errormsg
		game.getRankingGlobal();
		// An error reply empties the rows, so the nickname reads empty and myrank is 0, yet the
		// count stays 2.
		assertEquals("", game.getNickname(0));
		assertEquals(0, game.getMyrank());
		assertEquals(2, game.getNumOfRanking());

		// With the server stopped the request fails, and both rows read back as empty nicknames.
		http.stop(0);
		play("me", 100, 2);
		game.getRankingGlobal();
		assertEquals("", game.getNickname(0));
		assertEquals("", game.getNickname(1));
	}

	@Test
	public void reviewOpensItsUrlOnOkAndNoDismisses() {
		game.goToReview("Review", "Like it?", "http://review.example/game");
		AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted; OK then starts ACTION_VIEW on the given URL, and
		// No dismisses without starting anything.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://review.example/game", view.getDataString());

		game.goToReview("Review", "Like it?", "http://review.example/game");
		review = (AlertDialog) ShadowDialog.getLatestDialog();
		review.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(review.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void spinnerCannotBeCancelledUntilTheSecondCall() throws Exception {
		game.showProgressBar();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// The spinner from showProgressBar cannot be cancelled by the user; only cancelProgressBar
		// removes it.
		assertFalse(shadowOf(spinner).isCancelable());
		game.cancelProgressBar();
		assertFalse(spinner.isShowing());

		// the game's thread calls both before the UI thread has shown the spinner
		Thread gameThread = new Thread(() -> {
			game.showProgressBar();
			game.cancelProgressBar();
		});
		gameThread.start();
		gameThread.join();
		// Once the queued UI work runs, the latest spinner must be hidden, so a cancel issued
		// before the show was displayed still takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void memoryHackWarningCannotBeCancelledAndOkExitsTheGame() {
		// Clearing the property first means a "called" value can only come from this OK click
		// ending the game.
		System.clearProperty("game.exit");
		game.showWarningMemoryHackDialog();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(warning).isCancelable());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("called", System.getProperty("game.exit"));
	}

	@Test
	public void moreGamesOpensTheStudiosPage() {
		game.goToWebMoreGames();
		// The game passes no address here; the bridge opens a fixed page.
		assertEquals("http://m.gamestudio.example", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void userAgreementOpensItsLink() {
		game.goToUserAgreement("http://terms.example/agreement");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://terms.example/agreement", view.getDataString());
	}
}
