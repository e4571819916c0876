/*
 * Runs the SDK's managers against StubServer, which is started once for the class, in the order a
 * player's screens and the game would call them. Every test first waits until the sign-in that the
 * app runs at start has succeeded. Most tests then switch to a fresh guest with newUser, so
 * scores, follows and saved data from earlier tests can't leak in. Asynchronous calls report
 * through listeners. Each test stores the callback's value in an AtomicReference or a synchronized
 * list, then polls it with MainLooper.waitFor, which idles the main looper between checks.
 */
package com.dormerex.managers;

import static com.dormerex.MainLooper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.AchievementCenter;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.managers.game.StorageCenter;
import com.dormerex.model.Achievement;
import com.dormerex.model.Announcement;
import com.dormerex.model.Category;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerType;
import com.dormerex.model.TaplerUser;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.sdk.game.AccountSynchronizer;
import com.dormerex.sdk.game.core.GameApplication;
import com.dormerex.services.market.ApplicationNotFoundException;
import com.dormerex.stub.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's managers against the stand-in server, called as the screens and the game call them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

	/**
	 * The package the server knows the game by; leaderboards, achievements, saved data,
	 * announcements and market lookups are all keyed by it.
	 */
	private static final String PACKAGE = "com.game.fingerfantasy.beetlejump";
	/**
	 * The two leaderboard ids the server lists for PACKAGE, with CLASSIC first and sorted high to
	 * low, as the score test checks.
	 */
	private static final String CLASSIC = "YOUR_CLASSIC_LEADERBOARD_ID";
	private static final String SLIDE = "YOUR_SLIDE_LEADERBOARD_ID";

	/**
	 * Started once before any test, since every manager call below goes to this server.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** The app signs in as it starts; each test begins once that is done, as a player's first screen does. */
	@Before
	public void appStarted() {
		// Without this wait a test could read a null current user, or start work while the
		// start-up sign-in is still running.
		signedIn();
	}

	@Test
	public void appStartSignsInAGuestAndStoresIt() {
		// The application must be a GameApplication, because its start is what signs the guest in.
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		TaplerOwner guest = signedIn();
		// Read back from the local account table, so the comparison shows the guest was stored and
		// not only held in memory.
		TaplerOwner stored = TaplerDataManager.getInstance().queryDefaultTaplerAccount();
		assertEquals(guest.getUserId(), stored.getUserId());
		assertEquals(TaplerType.UnRegistered, stored.getTaplerType());
		assertEquals(guest.getCredential().getAuthToken(), stored.getCredential().getAuthToken());
		assertFalse(TextUtils.isEmpty(stored.getCredential().getAuthToken()));
	}

	@Test
	public void signInByEmailNeedsTheRightPassword() {
		signedIn();
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
		// signIn waits for each completion before returning, so the two attempts never overlap and
		// the last one decides the current user.
		assertFalse(signIn(credentials, "firefly@example.com", "wrong"));
		assertTrue(signIn(credentials, "firefly@example.com", "firefly1"));
		assertEquals("Firefly", credentials.getCurrenUser().getNickName().toString());
		assertEquals(TaplerType.Registered, credentials.getCurrenUser().getTaplerType());
	}

	/** Signs in by email and password, and tells whether the sign-in succeeded. */
	private static boolean signIn(TaplerCredentialManager credentials, String email, String password) {
		// Null until the listener fires; waiting for non-null rather than for true lets a failed
		// sign-in end the wait too.
		AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		// Set before signIn starts, so a completion can't arrive before anyone is listening for
		// it.
		credentials.setSignInListener(new TaplerCredentialManager.TaplerSignInListener() {
			public void onSigninBegin() {
			}

			public void onSigninComplete(TaplerOwner newAccount, TaplerOwner oldAccount, boolean success) {
				result.set(success);
			}

			public void onSigninCancel() {
			}
		});
		credentials.signIn(email, password);
		waitFor(() -> result.get() != null);
		// Non-null here, because waitFor returned only after the listener set it.
		return result.get();
	}

	@Test
	public void submittedScoreComesBackRankedAmongOtherPlayers() {
		// A fresh guest, so neither board holds a score of this account from another test.
		TaplerOwner me = newUser();
		List<GameLeaderboard> boards = LeaderboardCenter.getOnlineLeaderboards(PACKAGE);
		assertEquals(2, boards.size());
		assertEquals(CLASSIC, boards.get(0).getLeaderboardId());
		assertEquals(SortOrder.DESC, boards.get(0).getSortOrder());

		// As the game submits its two top scores: the lower one on the other board goes online too.
		List<String> submitted = Collections.synchronizedList(new ArrayList<String>());
		// The list is synchronized because callbacks may be added from another thread while the
		// test thread reads its size.
		LeaderboardCenter.setLeaderboardListener(new LeaderboardCenter.LeaderboardListener() {
			public void onSubmitScoreBegin() {
			}

			public void onSubmitScoreComplete(String leaderboardId, boolean success) {
				submitted.add(leaderboardId + (success ? " sent" : " not sent"));
			}

			public void onSutmitScoreCancel() {
			}
		});
		LeaderboardCenter.submitScore(CLASSIC, 1200);
		LeaderboardCenter.submitScore(SLIDE, 300);
		waitFor(() -> submitted.size() == 2);
		// List equality also checks order: the CLASSIC result must be reported before the SLIDE
		// one.
		assertEquals(List.of(CLASSIC + " sent", SLIDE + " sent"), submitted);
		// The 300 sent to SLIDE reads back as this user's score in the "Everybody" range.
		assertEquals(300, LeaderboardCenter.getUserRank(SLIDE, "Everybody").getScore());

		// The first 50 entries, starting at offset 0.
		List<GameRankingItem> ranking = LeaderboardCenter.getOnlineRankings(CLASSIC, "Everybody", 0, 50);
		List<String> names = new ArrayList<String>();
		GameRankingItem mine = null;
		for (int i = 0; i < ranking.size(); i++) {
			GameRankingItem item = ranking.get(i);
			// Ranks are 1-based and follow list position, so the third item must have rank 3, and
			// no score may be higher than the one above it.
			assertEquals(i + 1, item.getRank());
			assertTrue(i == 0 || ranking.get(i - 1).getScore() >= item.getScore());
			names.add(item.getUser().getNickName().toString());
			if (me.getUserId().equals(item.getUser().getUserId())) {
				mine = item;
			}
		}
		assertEquals(1200, mine.getScore());
		// mine.getRank() - 1 is its index, so 1200 must land after Ladybird and before Stagbeetle
		// in the server's ranking.
		assertTrue(names.indexOf("Ladybird") < mine.getRank() - 1 && mine.getRank() - 1 < names.indexOf("Stagbeetle"));

		GameRankingItem rank = LeaderboardCenter.getUserRank(CLASSIC, "Everybody");
		// The single-user rank lookup must agree with this user's position in the full list.
		assertEquals(mine.getRank(), rank.getRank());
		assertEquals(1200, rank.getScore());
	}

	@Test
	public void unlockedAchievementReadsBackAsEarned() {
		TaplerOwner me = newUser();
		TaplerAchievement unlocked = new TaplerAchievement();
		unlocked.setAchievementId("high_flyer");
		unlocked.setTimestamp(System.currentTimeMillis());
		// A synchronous call that returns whether the server accepted the unlock.
		assertTrue(AchievementCenter.updateUserAchievements(PACKAGE, Collections.singletonList(unlocked)));

		AtomicReference<List<Achievement>> loaded = new AtomicReference<List<Achievement>>();
		AchievementCenter center = AchievementCenter.getInstance();
		// listener(loaded) stores the list on completion; checkAchievement then reports through
		// it.
		center.setLoadListener(listener(loaded));
		center.checkAchievement(me);
		waitFor(() -> loaded.get() != null);
		StringBuilder states = new StringBuilder();
		for (Achievement achievement : loaded.get()) {
			states.append(achievement.getAchievementId()).append(achievement.isGranted() ? "+ " : "- ");
		}
		// Each id is followed by + when granted and - otherwise, in the order the center returns
		// them; only high_flyer was unlocked, and for a fresh user.
		assertEquals("first_jump- high_flyer+ smooth_slider- ", states.toString());
	}

	@Test
	public void savedGameDataLoadsBackAndDataPastTheLimitIsRefused() {
		TaplerOwner me = newUser();
		AtomicReference<Boolean> saved = new AtomicReference<Boolean>();
		StorageCenter.setSaveDataListener(new StorageCenter.SaveCustomDataListener() {
			public void onSaveCancel() {
			}

			public void onSaveComplete(boolean success) {
				saved.set(success);
			}

			public void onSaveBegin() {
			}
		});
		StorageCenter.saveCustomDataAsync("level=7".getBytes());
		waitFor(() -> saved.get() != null);
		// The listener's flag must be true, not merely set, for the save to count.
		assertTrue(saved.get());

		AtomicReference<byte[]> downloaded = new AtomicReference<byte[]>();
		StorageCenter.setCustomDownloadListener(new StorageCenter.DownloaCustomDataLisener() {
			public void onDownloadCancel() {
			}

			public void onDownloadBegin() {
			}

			public void onDownloadComplete(byte[] data, boolean success) {
				downloaded.set(data);
			}
		});
		// Reads back the data just saved for the current account.
		StorageCenter.downloadCustomData();
		waitFor(() -> downloaded.get() != null);
		assertArrayEquals("level=7".getBytes(), downloaded.get());

		try {
			// The synchronous save must refuse 4097 bytes with IllegalArgumentException instead of
			// returning false.
			StorageCenter.saveCustomData(PACKAGE, me, new byte[4097]);
			fail("4097 bytes were accepted");
		} catch (IllegalArgumentException expected) {
		}
		// The refused save left the earlier data in place.
		assertArrayEquals("level=7".getBytes(), StorageCenter.getCustomData(PACKAGE, me));
		// Exactly 4096 bytes is accepted and reads back at full length, so 4096 is the largest
		// size allowed.
		assertTrue(StorageCenter.saveCustomData(PACKAGE, me, new byte[4096]));
		assertEquals(4096, StorageCenter.getCustomData(PACKAGE, me).length);
	}

	@Test
	public void announcementsChangedSinceATime() {
		AnnouncementManager announcements = AnnouncementManager.getInstance();
		// A since-time of 0 returns every announcement.
		List<Announcement> all = announcements.getAnnouncements(PACKAGE, 0);
		assertEquals(2, all.size());
		assertEquals("Welcome to Beetle Jump", all.get(0).getTitle());
		// Passing the first announcement's own lastModified leaves only the second, so an
		// announcement changed exactly at that time is excluded.
		List<Announcement> newer = announcements.getAnnouncements(PACKAGE, all.get(0).getLastModified());
		assertEquals(1, newer.size());
		assertEquals("Slide mode", newer.get(0).getTitle());
	}

	@Test
	public void marketListsSearchesAndLooksUpApps() throws Exception {
		MarketServiceManager market = MarketServiceManager.getInstance();
		List<Category> games = market.getCategories("GAME");
		assertEquals("ARCADE", games.get(0).getCategoryId());
		assertEquals(2, games.size());
		// The first two ARCADE apps, in "hottest" order, from offset 0 with at most 10 results.
		List<RemoteAppInfo> arcade = market.getApplicationsByCategory("GAME", games.get(0), null, "hottest", 0, 10);
		assertEquals("Beetle Jump", arcade.get(0).getAppName().toString());
		assertEquals("Ant Run", arcade.get(1).getAppName().toString());
		assertEquals(2, arcade.size());
		List<RemoteAppInfo> found = market.search("puzzle", 0, 10);
		assertEquals(1, found.size());
		assertEquals("com.game.fingerfantasy.leafpuzzle", found.get(0).getPackageName());

		MarketMiniServiceManager mini = MarketMiniServiceManager.getMiniInstance();
		RemoteAppInfo app = mini.getApplicationByPackageName(PACKAGE, 0);
		assertEquals("Beetle Jump", app.getAppName().toString());
		assertEquals("Ant Run", app.getAppExtendInfo().getRelatedApps().get(0).getAppName().toString());
		// An unknown package must raise ApplicationNotFoundException rather than return null.
		try {
			mini.getApplicationByPackageName("com.example.unknown", 0);
			fail("an unknown package was found");
		} catch (ApplicationNotFoundException expected) {
		}
	}

	@Test
	public void followUnfollowAndFollowersOfAUser() throws Exception {
		TaplerOwner me = newUser();
		TaplerServiceManager tapler = TaplerServiceManager.getInstance();
		// Looks up a user by nickname, as seen by the given account.
		TaplerUser ladybird = tapler.getUserDetail(me, "Ladybird");
		assertEquals("Ladybird", ladybird.getNickName().toString());
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();

		AtomicReference<TaplerAward> followed = new AtomicReference<TaplerAward>();
		credentials.setFollowFriendListener(new TaplerCredentialManager.TaplerFollowListener() {
			public void onFollowBegin() {
			}

			public void onFollowComplete(TaplerAward award, boolean isSuccess) {
				followed.set(award);
			}

			public void onFollowCancel() {
			}
		});
		credentials.followFriend(ladybird);
		// The wait needs a non-null award, so a follow that reported no award would make the test
		// time out.
		waitFor(() -> followed.get() != null);
		assertTrue(userIds(tapler.getUserFollowers(ladybird, 0, 50)).contains(me.getUserId()));
		// A fresh user follows no one else, so Ladybird must be the first entry in its followings.
		assertEquals(ladybird.getUserId(), userIds(tapler.getUserFollowings(me, 0, 50)).get(0));

		AtomicReference<Boolean> unfollowed = new AtomicReference<Boolean>();
		credentials.setUnfollowListener(new TaplerCredentialManager.TaplerUnfollowListener() {
			public void onUnfollowBegin() {
			}

			public void onUnfollowComplete(boolean isSuccess) {
				unfollowed.set(isSuccess);
			}

			public void onUnfollowCancel() {
			}
		});
		credentials.unfollowFriend(ladybird);
		waitFor(() -> unfollowed.get() != null);
		assertTrue(unfollowed.get());
		// After a successful unfollow, the user is gone from Ladybird's followers.
		assertFalse(userIds(tapler.getUserFollowers(ladybird, 0, 50)).contains(me.getUserId()));
	}

	@Test
	public void checkInEarnsCreditAndBadgesAndShowsInTheNews() {
		TaplerOwner me = newUser();
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
		AtomicReference<TaplerAward> awarded = new AtomicReference<TaplerAward>();
		credentials.setCheckInListener(new TaplerCredentialManager.TaplerCheckinListener() {
			public void onCheckInBegin() {
			}

			public void onCheckInComplete(TaplerAward award, boolean isSuccess) {
				awarded.set(award);
			}

			public void onCheckInCancel() {
			}
		});
		credentials.checkIn(PACKAGE, "Beetle Jump");
		waitFor(() -> awarded.get() != null);
		assertEquals(10, awarded.get().getCredits());
		// The same object newUser returned shows the 10 credits, so the check-in updates the
		// current account in place, starting from 0 for a new guest.
		assertEquals(10, me.getCredit());
		List<Integer> badgeIds = new ArrayList<Integer>();
		for (TaplerUserBadge badge : awarded.get().getBadges()) {
			badgeIds.add(badge.getBadgeId());
		}
		// Badge ids 1 and 3, in that order.
		assertEquals(List.of(1, 3), badgeIds);

		// Messages up to now, from offset 0 with at most 20; the check-in must be the last one
		// listed.
		List<TaplerMessage> news = TaplerServiceManager.getInstance().getUserMessages(me, me, System.currentTimeMillis(), 0, 20);
		assertEquals(TaplerMessageType.CheckIn, news.get(news.size() - 1).getType());
		// Check-in news names the user after @ and the app between # marks.
		assertEquals("@" + me.getNickName() + " checked in at #Beetle Jump#", news.get(news.size() - 1).getMessageText());

		AtomicReference<List<TaplerBadge>> badges = new AtomicReference<List<TaplerBadge>>();
		TaplerBadgeManager badgeManager = TaplerBadgeManager.getInstance();
		badgeManager.setDownloadListener(new TaplerBadgeManager.DownloadBadgeListener() {
			public void onDownloadBegin() {
			}

			public void onDownloading(TaplerBadge taplerBadge, int current, int total) {
			}

			public void onDownloadCancel() {
			}

			public void onDownloadComplete(List<TaplerBadge> receiveBadges, boolean isUpdated) {
				badges.set(receiveBadges);
			}
		});
		badgeManager.checkBadges();
		waitFor(() -> badges.get() != null);
		// After checkBadges, four badges are stored locally and can be looked up by id.
		assertEquals(4, badgeManager.getStoredBadges().size());
		assertEquals("Beetle Jumper", badgeManager.getBadge(3).getTitle());
	}

	/**
	 * Keeps list order, so callers can check which user comes first.
	 */
	private static List<String> userIds(List<TaplerFriend> friends) {
		List<String> ids = new ArrayList<String>();
		for (TaplerFriend friend : friends) {
			ids.add(friend.getUserId());
		}
		return ids;
	}

	/**
	 * Adapts a list-load completion into the given reference; begin and cancel are ignored.
	 */
	private static <T> LoadListListener<T> listener(AtomicReference<List<T>> loaded) {
		return new LoadListListener<T>() {
			public void onLoadBegin() {
			}

			public void onLoadComplete(List<T> list, LoadState state) {
				loaded.set(list);
			}

			public void onLoadCancel() {
			}
		};
	}

	/** The account that the app's start signed in with, once that sign-in is done. */
	private static TaplerOwner signedIn() {
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
		// Both conditions are needed, because isSigning alone also turns false after a failed
		// sign-in.
		waitFor(() -> !credentials.isSigning() && credentials.isSigninSuccess());
		return credentials.getCurrenUser();
	}

	/** A new guest account, as the account switch screen makes one. */
	private static TaplerOwner newUser() {
		TaplerOwner guest = signedIn();
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
		credentials.generateNewAccount();
		TaplerOwner me = signedIn();
		// Confirms generateNewAccount really switched the current user to a new id.
		assertNotEquals(guest.getUserId(), me.getUserId());
		return me;
	}

	@Test
	public void signedInPasswordIsStoredEncryptedAndAPlainOneStillReads() {
		signedIn();
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
		assertTrue(signIn(credentials, "firefly@example.com", "firefly1"));
		String userId = credentials.getCurrenUser().getUserId();
		TaplerDataManager accounts = TaplerDataManager.getInstance();
		// The raw column must differ from the plain text, while TaplerDataManager hands back the
		// plain password.
		assertNotEquals("firefly1", storedPassword(userId));
		assertEquals("firefly1", accounts.queryTaplerAccountByUserId(userId).getCredential().getPassword());

		// As an earlier version stored it.
		ContentValues plain = new ContentValues();
		plain.put("password", "firefly1");
		// Written straight through the content resolver, bypassing TaplerDataManager, so the row
		// holds the password unencrypted.
		resolver().update(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, plain, "user_id=?", new String[] { userId });
		// A plain-text column must still read back unchanged through the data manager.
		assertEquals("firefly1", accounts.queryTaplerAccountByUserId(userId).getCredential().getPassword());
	}

	@Test
	public void storedAccountUpdatesAndDeletionsNotifyObservers() {
		TaplerOwner guest = signedIn();
		TaplerOwner me = newUser();
		List<Uri> changes = Collections.synchronizedList(new ArrayList<Uri>());
		// With a null handler, onChange is called directly. That is why the assertions below need
		// no waitFor.
		resolver().registerContentObserver(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});
		TaplerDataManager accounts = TaplerDataManager.getInstance();
		assertTrue(accounts.updateTaplerAccount(me));
		assertTrue(changes.contains(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT));
		// Cleared so the deletion check can't pass on the update's notification.
		changes.clear();
		assertTrue(accounts.deleteTaplerAccount(guest));
		assertTrue(changes.contains(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT));
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static String storedPassword(String userId) {
		Cursor cursor = resolver().query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, new String[] { "password" },
				"user_id=?", new String[] { userId }, null);
		// Fails if no row exists for the user id.
		assertTrue(cursor.moveToFirst());
		String password = cursor.getString(0);
		cursor.close();
		return password;
	}

	/** The enums' numeric form: a number past this version's constants reads as the default. */
	@Test
	public void newsOfATypeNewerThanThisVersionReadsAsNone() throws Exception {
		TaplerOwner me = newUser();
		// Posted as a newer client posts a message type that this version does not have yet.
		HttpURLConnection post = (HttpURLConnection) new URL(StubServer.URL + "/services/tapler/v1/taplers/"
				+ me.getUserId() + "/messages?token=" + me.getCredential().getAuthToken()).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("{\"type\": \"13\", \"message\": \"a newer kind of news\"}".getBytes(StandardCharsets.UTF_8));
		}
		// The server must accept the post before the read-back means anything.
		assertEquals(200, post.getResponseCode());

		List<TaplerMessage> news = TaplerServiceManager.getInstance().getUserMessages(me, me, System.currentTimeMillis(), 0, 20);
		assertEquals("a newer kind of news", news.get(0).getMessageText());
		// The unknown type number maps to None instead of failing the whole message list.
		assertEquals(TaplerMessageType.None, news.get(0).getType());
	}

	@Test
	public void lowerScoreIsSentOnALocalBoardWhereLowerIsBetter() {
		newUser();
		// A local board sorted ascending, so a lower score is the better one.
		LeaderboardCenter.ensureLocalLeaderboard(SLIDE, "Beetle Slide", SortOrder.ASC);
		List<String> submitted = Collections.synchronizedList(new ArrayList<String>());
		LeaderboardCenter.setLeaderboardListener(new LeaderboardCenter.LeaderboardListener() {
			public void onSubmitScoreBegin() {
			}

			public void onSubmitScoreComplete(String leaderboardId, boolean success) {
				submitted.add(success ? "sent" : "not sent");
			}

			public void onSutmitScoreCancel() {
			}
		});
		// 300 is sent first; 250 is lower, so better, and is sent; 280 is worse than the best 250,
		// so it is not sent. Waiting on each callback keeps the comparisons in sequence.
		for (long score : new long[] { 300, 250, 280 }) {
			int before = submitted.size();
			LeaderboardCenter.submitScore(SLIDE, score);
			waitFor(() -> submitted.size() == before + 1);
		}
		// The run ends on the main thread; the next test's scores wait for that.
		waitFor(() -> ReflectionHelpers.getStaticField(LeaderboardCenter.class, "mSubmitScoreTask") == null);
		assertEquals(List.of("sent", "sent", "not sent"), submitted);
	}

	@Test
	public void followedUserReadsBackAsFollowedAndDigStateNamesItsApp() throws Exception {
		TaplerOwner me = newUser();
		TaplerServiceManager tapler = TaplerServiceManager.getInstance();
		TaplerUser ladybird = tapler.getUserDetail(me, "Ladybird");
		// A user not yet followed can be followed; after the synchronous follow, the same user in
		// my followings reads as not followable.
		assertTrue(ladybird.canFollow());
		tapler.followFriend(me, ladybird);
		assertFalse(tapler.getUserFollowings(me, 0, 50).get(0).canFollow());
		// Dig info for the game names its package.
		assertEquals(PACKAGE, tapler.getDigInfo(me, PACKAGE).getPackageName());
	}

	@Test
	public void signOutInAnotherAppClearsItsDefaultAccountBesideOneWithoutAUserId() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AccountSynchronizer synchronizer = new AccountSynchronizer();
		// Delivered as another app's sign-in broadcast with a user id and a Registered type; the
		// account is stored under the email and made the default.
		synchronizer.onReceive(app, otherAppsAccountIntent(DormerexIntent.INTENT_ACCOUNT_SIGN_IN)
				.putExtra(DormerexIntent.EXTRA_USER_ID, "sync-1").putExtra(DormerexIntent.EXTRA_TAPLER_TYPE, "Registered"));
		TaplerDataManager accounts = TaplerDataManager.getInstance();
		assertTrue(accounts.queryTaplerAccountByEmail("sync@example.com").isDefaultUser());
		// Stored as an account synchronized without a user id; newest first, it is listed before the signed-out one.
		Thread.sleep(5);
		TaplerOwner noUserId = new TaplerOwner();
		noUserId.setUserId(null);
		noUserId.setEmail("kept@example.com");
		assertTrue(accounts.insertTaplerAccount(noUserId));
		// The sign-out broadcast carries only the package and the email, with no user id.
		synchronizer.onReceive(app, otherAppsAccountIntent(DormerexIntent.INTENT_ACCOUNT_SIGN_OUT));
		// Only the signed-out email's account loses its default flag.
		assertFalse(accounts.queryTaplerAccountByEmail("sync@example.com").isDefaultUser());
	}

	/**
	 * Both broadcasts name the other app's package and the same email.
	 */
	private static Intent otherAppsAccountIntent(String action) {
		return new Intent(action).putExtra(DormerexIntent.EXTRA_PACKAGE, "com.game.fingerfantasy.antrun")
				.putExtra(DormerexIntent.EXTRA_EMAIL, "sync@example.com");
	}

}
