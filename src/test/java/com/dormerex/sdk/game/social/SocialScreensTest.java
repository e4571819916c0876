/*
 * Drives the leaderboard, ranking, achievement, profile, news, follow and badge screens through
 * Robolectric while StubServer answers the SDK's calls. Screens that host tabs are reached through
 * their LocalActivityManager tags, and views by resource-id name. Lists are checked through rows
 * that the adapter builds afresh, and background loads are awaited with waitFor.
 * TaplerActivity.INSTANCE and DormerexActivity.INSTANCE are static and shared between tests, so
 * the @After hook clears TaplerActivity's tabs after each test. The follow tests run the dialog
 * round trip by hand: they build the dialog from the queued intent and hand its result back where
 * needed.
 */
package com.dormerex.sdk.game.social;

import static com.dormerex.MainLooper.newGuest;
import static com.dormerex.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dormerex.MainLooper;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.managers.game.AchievementCenter;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.Achievement;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.AchievementActivity;
import com.dormerex.sdk.game.DormerexActivity;
import com.dormerex.sdk.game.FollowDialogActivity;
import com.dormerex.sdk.game.FriendBadgeActivity;
import com.dormerex.sdk.game.FriendProfileActivity;
import com.dormerex.sdk.game.GlobalLeaderboardActivity;
import com.dormerex.sdk.game.LeaderboardActivity;
import com.dormerex.sdk.game.RankListActivity;
import com.dormerex.sdk.game.TaplerActivity;
import com.dormerex.sdk.game.TaplerBadgeActivity;
import com.dormerex.sdk.game.TaplerBadgeDetailActivity;
import com.dormerex.sdk.game.core.BaseActivityGroup;
import com.dormerex.sdk.game.view.AutoLoadAdapter;
import com.dormerex.sdk.game.view.AutoLoadListView;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The leaderboard, achievement and profile screens, driven as a user would on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

	@Before
	public void appStarted() {
		// Runs before each test so that MainLooper.appStarted has been called first.
		MainLooper.appStarted();
	}

	/** As leaving the SDK's screens does: the profile's tabs (kept in a static list) go with them. */
	@After
	public void leaveScreens() {
		// INSTANCE is null when the test opened no own-profile screen.
		if (TaplerActivity.INSTANCE != null) {
			TaplerActivity.INSTANCE.clearActivitys();
		}
	}

	/**
	 * This id has to match a leaderboard the server lists for this package; classicBoard looks it
	 * up by this id.
	 */
	private static final String CLASSIC = "YOUR_CLASSIC_LEADERBOARD_ID";

	@BeforeClass
	public static void startServer() {
		// Started once for the class, so the accounts, scores and follows created by earlier tests
		// stay on the server.
		StubServer.start();
	}

	@Test
	public void leaderboardsListOpensTheTappedBoard() {
		LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		// The adapter is set only after the list has loaded, so a non-null adapter means the two
		// boards have arrived.
		waitFor(() -> activity.mLeaderboardList.getAdapter() != null);
		assertEquals(2, activity.mLeaderboardList.getCount());
		assertEquals("Beetle Jump", text(row(activity.mLeaderboardList, 0), "mode_name"));

		// Row 0, the classic board according to the assertion below, opens RankListActivity with
		// the board passed as a serialized extra.
		click(activity.mLeaderboardList, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RankListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(CLASSIC, ((GameLeaderboard) next.getSerializableExtra("leaderboard")).getLeaderboardId());
	}

	@Test
	public void leaderboardShowsOwnScoreWithGlobalAndLocalTabs() {
		newGuest();
		// As the game does on its start.
		LeaderboardCenter.ensureLocalLeaderboard(CLASSIC, "Beetle Jump", SortOrder.DESC);
		// Submits the score and waits for it, returning true on success, so the server holds the
		// score before the rank screen loads.
		assertTrue(LeaderboardCenter.submitScoreSync(CLASSIC, 1234));
		RankListActivity rank = Robolectric.buildActivity(RankListActivity.class,
				new Intent(app(), RankListActivity.class).putExtra("leaderboard", classicBoard())).setup().get();
		// The own score is shown with grouping, so 1234 appears as "1,234".
		waitFor(() -> "1,234".equals(text(rank, "credit")));
		assertEquals("Beetle Jump", text(rank, "mode_name"));

		// Each of the rank screen's tabs is a BaseActivityGroup under its own tag; the global one
		// is created when the screen opens.
		BaseActivityGroup global = (BaseActivityGroup) rank.getLocalActivityManager().getActivity("tag_global");
		AdapterView<?> globalList = (AdapterView<?>) global.findViewByName("global_leaderboard");
		waitFor(() -> globalList.getAdapter() != null);
		assertEquals("Ladybird", ((GameRankingItem) globalList.getItemAtPosition(0)).getUser().getNickName().toString());
		// names puts each row on its own line as "nickname score", for example "Guest7 1234". This
		// checks that the guest's submitted score is in the global list.
		assertTrue(names(globalList).contains(me() + " 1234"));

		((TabController) rank.findViewByName("global_local_tab")).getChildAt(1).performClick();
		// The local tab's activity only exists after its tab has been clicked.
		BaseActivityGroup local = (BaseActivityGroup) rank.getLocalActivityManager().getActivity("tag_local");
		AdapterView<?> localList = (AdapterView<?>) local.findViewByName("local_leaderboard");
		waitFor(() -> localList.getAdapter() != null);
		assertTrue(names(localList).contains(me() + " 1234"));
		// The local list holds scores submitted on this device, so a player who exists only on the
		// server is missing from it.
		assertFalse(names(localList).contains("Ladybird 1500"));
	}

	@Test
	public void rankedPlayerOpensTheirProfile() {
		GlobalLeaderboardActivity global = Robolectric.buildActivity(GlobalLeaderboardActivity.class,
				new Intent(app(), GlobalLeaderboardActivity.class).putExtra("leaderboard", classicBoard())).setup().get();
		AdapterView<?> list = (AdapterView<?>) global.findViewByName("global_leaderboard");
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Ladybird", text(row(list, 0), "user_name"));

		// The row click starts a profile link whose "name" query parameter carries the player's
		// nickname.
		click(list, 0);
		Intent next = shadowOf(global).getNextStartedActivity();
		assertEquals("Ladybird", next.getData().getQueryParameter("name"));
		FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, next).setup().get();
		waitFor(() -> "Ladybird".equals(text(profile, "tapler_nickname")));
		assertEquals("Credits: 120", text(profile, "tapler_credit"));
		// The news tab is created together with the profile, before any tab is clicked.
		assertNotNull(profile.getLocalActivityManager().getActivity("friend_news"));

		TabController tabs = (TabController) profile.findViewByName("main_tab");
		tabs.getChildAt(1).performClick();
		Activity follows = profile.getLocalActivityManager().getActivity("friend_follow_follower");
		// The follow/follower page opens on the other list; clicking "follower" switches it to the
		// followers.
		find(follows, "follower").performClick();
		AdapterView<?> followers = (AdapterView<?>) find(follows, "follower_list");
		waitFor(() -> followers.getAdapter() != null);
		assertEquals("Stagbeetle", text(row(followers, 0), "name"));
		tabs.getChildAt(2).performClick();
		Activity badges = profile.getLocalActivityManager().getActivity("friend_badge");
		// With no badges, the badge tab shows this text in place of a grid.
		waitFor(() -> "This player has no badges yet.".equals(text(badges, "load_result")));
	}

	@Test
	public void achievementsListEarnedAndLockedOnes() {
		newGuest();
		TaplerAchievement earned = new TaplerAchievement();
		// The earned achievement is stored for this app's package, so the achievement screen lists
		// it as granted.
		earned.setAchievementId("first_jump");
		earned.setTimestamp(1325376000000L);
		assertTrue(AchievementCenter.updateUserAchievements(app().getPackageName(), Collections.singletonList(earned)));

		AchievementActivity activity = Robolectric.buildActivity(AchievementActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) activity.findViewByName("achievement_list");
		waitFor(() -> list.getAdapter() != null);
		StringBuilder states = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Achievement achievement = (Achievement) list.getItemAtPosition(i);
			states.append(achievement.getAchievementId()).append(achievement.isGranted() ? "+ " : "- ");
		}
		// Every item is written as its id followed by "+ " if granted or "- " if not. Only the
		// stored one is granted; the other two are listed but locked.
		assertEquals("first_jump+ high_flyer- smooth_slider- ", states.toString());
		assertEquals("First Jump", text(row(list, 0), "achievement_title"));
	}

	@Test
	public void ownProfileShowsNewsFollowsAndBadges() {
		TaplerServiceManager service = TaplerServiceManager.getInstance();
		// The first guest checks in so that it has news. The second newGuest then makes a new
		// current user who follows it.
		TaplerOwner friend = newGuest();
		assertNotNull(service.checkIn(friend, app().getPackageName(), "Beetle Jump"));
		newGuest();
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
		assertNotNull(service.followFriend(credentials.getCurrenUser(), friend));
		// This check-in goes through the credential manager in the background, so the badge count
		// is polled for.
		credentials.checkIn(app().getPackageName(), "Beetle Jump");
		waitFor(() -> credentials.getCurrenUser().getGrantedBadgeCount() > 0);

		// Building the DormerexActivity sets TaplerActivity.INSTANCE, which the rest of the test
		// reads.
		Robolectric.buildActivity(DormerexActivity.class).setup();
		TaplerActivity tapler = TaplerActivity.INSTANCE;
		waitFor(() -> me().equals(text(tapler, "tapler_nickname")));

		Activity allMe = tapler.getLocalActivityManager().getActivity("all_me");
		AdapterView<?> allNews = (AdapterView<?>) find(allMe, "all_news_list");
		waitFor(() -> allNews.getAdapter() != null);
		// The top row of all news is the followed friend's check-in, starting with "@nickname ".
		assertTrue(text(row(allNews, 0), "activity").startsWith("@" + friend.getNickName() + " "));
		// "tapler_me" switches the same tab from all news to the user's own news list.
		find(allMe, "tapler_me").performClick();
		AdapterView<?> myNews = (AdapterView<?>) find(allMe, "me_news_list");
		waitFor(() -> myNews.getAdapter() != null && myNews.getVisibility() == View.VISIBLE);

		((TabController) tapler.findViewByName("tapler_cat_controler")).getChildAt(1).performClick();
		Activity follows = tapler.getLocalActivityManager().getActivity("follow_follower");
		AdapterView<?> followList = (AdapterView<?>) find(follows, "follow_list");
		waitFor(() -> followList.getAdapter() != null);
		assertEquals(friend.getNickName().toString(), text(row(followList, 0), "name"));
		click(followList, 0);
		// A follow-list click opens the profile inside DormerexActivity's group and not as a
		// started activity, so it is read as the group's top activity.
		FriendProfileActivity inGroup = (FriendProfileActivity) DormerexActivity.INSTANCE.getTopActivity();
		waitFor(() -> "Unfollow".equals(text(inGroup, "btn_follow")));
		// Inside the group the dialog itself tells the profile to unfollow.
		assertTrue(confirmFollowDialog(inGroup, friend.getNickName() + " is someone you follow.")
				.getBooleanExtra(FollowDialogActivity.KEY_IS_IN_GROUP, false));
		waitFor(() -> "Follow".equals(text(inGroup, "btn_follow")));
		// Back pops the profile off the group, which leaves the own-profile screen on top again.
		inGroup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(tapler, DormerexActivity.INSTANCE.getTopActivity());

		((TabController) tapler.findViewByName("tapler_cat_controler")).getChildAt(2).performClick();
		Activity badges = tapler.getLocalActivityManager().getActivity("badge");
		AdapterView<?> grid = (AdapterView<?>) find(badges, "badge_gridview");
		// The grid is polled until it has items, because the badge granted by the check-in above
		// loads in the background.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		TaplerBadge badge = (TaplerBadge) grid.getItemAtPosition(0);
		click(grid, 0);
		Intent detail = shadowOf(badges).getNextStartedActivity();
		// The detail intent carries the badge id as the long extra "badge".
		assertEquals(badge.getId(), detail.getLongExtra("badge", 0));
		TaplerBadgeDetailActivity detailActivity = Robolectric.buildActivity(TaplerBadgeDetailActivity.class, detail).setup().get();
		assertEquals(badge.getTitle(), text(detailActivity, "badge_name"));
	}

	@Test
	public void allNewsScrolledToItsEndShowsEachMessageOnce() {
		TaplerServiceManager service = TaplerServiceManager.getInstance();
		TaplerOwner friend = newGuest();
		// The loop runs APP_COUNT_PER_PAGE + 1 times, so with a page of 10 there are 11 check-ins:
		// one more than a page holds.
		for (int i = 0; i <= AutoLoadAdapter.APP_COUNT_PER_PAGE; i++) {
			assertNotNull(service.checkIn(friend, app().getPackageName(), "Beetle Jump"));
		}
		// The total is counted straight from the server, taking up to 100 messages.
		int total = service.getUserMessages(friend, friend, System.currentTimeMillis(), 0, 100).size();
		// The new guest that follows the friend becomes the current user whose news list is
		// checked.
		assertNotNull(service.followFriend(newGuest(), friend));

		Robolectric.buildActivity(DormerexActivity.class).setup();
		TaplerActivity tapler = TaplerActivity.INSTANCE;
		waitFor(() -> me().equals(text(tapler, "tapler_nickname")));
		AutoLoadListView allNews = (AutoLoadListView) find(tapler.getLocalActivityManager().getActivity("all_me"), "all_news_list");
		waitFor(() -> allNews.getAdapter() != null);
		int page = allNews.getAdapter().getCount();
		// Reports every item as visible, which is what the list takes as reaching its end, and
		// then goes idle, which starts loading the next page.
		allNews.onScroll(allNews, 0, page, page);
		allNews.onScrollStateChanged(allNews, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The ListView wraps the adapter in a HeaderViewListAdapter, so the item checks below go
		// to the adapter it wraps.
		AutoLoadAdapter<?> adapter = (AutoLoadAdapter<?>) ((HeaderViewListAdapter) allNews.getAdapter()).getWrappedAdapter();
		waitFor(() -> !adapter.isLoadingMore());
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// add returns false for an id already seen, so a message appearing twice fails here.
			assertTrue(ids.add(((TaplerMessage) adapter.getItem(i)).getMessageId()));
		}
		// Equal sizes mean every message on the server was loaded, and each one once.
		assertEquals(total, ids.size());
	}

	@Test
	public void friendProfileFollowsAndUnfollows() {
		newGuest();
		FriendProfileActivity profile = openProfile("Firefly");
		Button follow = (Button) profile.findViewByName("btn_follow");
		assertEquals("Follow", follow.getText().toString());

		// Outside a group the dialog does not act by itself: the test passes RESULT_OK back to the
		// profile, which then follows.
		shadowOf(profile).receiveResult(confirmFollowDialog(profile, "Firefly is not someone you follow yet."), Activity.RESULT_OK, null);
		waitFor(() -> "Unfollow".equals(follow.getText().toString()));
		// A freshly opened profile shows the state read from the server, not the first screen's
		// button.
		assertEquals("Unfollow", ((Button) openProfile("Firefly").findViewByName("btn_follow")).getText().toString());

		shadowOf(profile).receiveResult(confirmFollowDialog(profile, "Firefly is someone you follow."), Activity.RESULT_OK, null);
		waitFor(() -> "Follow".equals(follow.getText().toString()));
		assertEquals("Follow", ((Button) openProfile("Firefly").findViewByName("btn_follow")).getText().toString());
	}

	private static FriendProfileActivity openProfile(String name) {
		// The profile is opened through its view link, with the player chosen by the "name" query
		// parameter.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mobotap://tapler/details?name=" + name));
		// Setting the class makes Robolectric build this activity without resolving the link.
		link.setClass(app(), FriendProfileActivity.class);
		FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, link).setup().get();
		// The follow button is shown only once the profile has loaded, so callers get a ready
		// screen.
		waitFor(() -> profile.findViewByName("btn_follow").getVisibility() == View.VISIBLE);
		return profile;
	}

	/** Taps follow on the profile and confirms the dialog; returns the dialog's intent. */
	private static Intent confirmFollowDialog(FriendProfileActivity profile, String message) {
		profile.findViewByName("btn_follow").performClick();
		// The profile starts the dialog for a result, and the dialog is built from that exact
		// intent so it gets the profile's extras.
		Intent ask = shadowOf(profile).getNextStartedActivityForResult().intent;
		FollowDialogActivity dialog = Robolectric.buildActivity(FollowDialogActivity.class, ask).setup().get();
		assertEquals(message, text(dialog, "message"));
		// The dialog's confirm button uses the same id name as the profile's button.
		dialog.findViewByName("btn_follow").performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		return ask;
	}

	private static String me() {
		// The current user's nickname, which is what the own-profile screen and the ranking rows
		// display.
		return TaplerCredentialManager.getInstance().getCurrenUser().getNickName().toString();
	}

	private static GameLeaderboard classicBoard() {
		// Searches the package's online leaderboards for CLASSIC, and throws if the server does
		// not list it.
		for (GameLeaderboard board : LeaderboardCenter.getOnlineLeaderboards(app().getPackageName())) {
			if (CLASSIC.equals(board.getLeaderboardId())) {
				return board;
			}
		}
		throw new AssertionError("no classic leaderboard");
	}

	private static String names(AdapterView<?> list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			GameRankingItem item = (GameRankingItem) list.getItemAtPosition(i);
			// Each entry is "nickname score" followed by a newline, so callers can test for a
			// whole entry with contains.
			names.append(item.getUser().getNickName()).append(' ').append(item.getScore()).append('\n');
		}
		return names.toString();
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds a new row view from the adapter rather than reading a view on screen, so it works
		// even when the list has not been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(AdapterView<?> list, int position) {
		// Passes the adapter's item id, as a real tap would, so click handlers that read the id
		// get the right one.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	private static View find(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private static String text(Activity activity, String name) {
		return ((TextView) find(activity, name)).getText().toString();
	}

	private static String text(View row, String name) {
		// Resolves the id in the application's package, because a row has no activity of its own
		// to ask.
		return ((TextView) row.findViewById(app().getResources().getIdentifier(name, "id", app().getPackageName()))).getText().toString();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void ownProfileOpenedAgainShowsItsTabsInTheNewScreen() {
		newGuest();
		ActivityController<DormerexActivity> first = Robolectric.buildActivity(DormerexActivity.class).setup();
		// The first screen is taken all the way through destroy before the second one opens.
		first.pause().stop().destroy();

		Robolectric.buildActivity(DormerexActivity.class).setup();
		// INSTANCE now refers to the second screen's TaplerActivity, and its tabs have to be
		// present there.
		TaplerActivity tapler = TaplerActivity.INSTANCE;
		waitFor(() -> me().equals(text(tapler, "tapler_nickname")));
		assertNotNull(tapler.getLocalActivityManager().getActivity("all_me"));
		((TabController) tapler.findViewByName("tapler_cat_controler")).getChildAt(2).performClick();
		// The badge tab is created in the new screen after its tab is clicked.
		assertNotNull(tapler.getLocalActivityManager().getActivity("badge"));
	}

	@Test
	public void badgesOfAFriendIdThatResolvesToNoFriendShowTheFailure() {
		// The friend id matches no friend, so the badge page shows the load-failure text and no
		// grid.
		Intent page = new Intent(app(), FriendBadgeActivity.class).putExtra("taplerFriend", "no-such-friend");
		FriendBadgeActivity badges = Robolectric.buildActivity(FriendBadgeActivity.class, page).setup().get();
		waitFor(() -> "Loading failed. Please try again.".equals(text(badges, "load_result")));
	}

	@Test
	public void badgeLinksOpenTheBadgeScreen() {
		newGuest();
		// The badge page stores the badge catalogue that the links look up.
		Robolectric.buildActivity(TaplerBadgeActivity.class).setup();
		// The links are looked up in the stored catalogue, so the test waits until the badge page
		// has stored this badge.
		waitFor(() -> TaplerDataManager.getInstance().queryBadgeByName("Beetle Jumper") != null);
		// Two link forms are checked, one by badge name and one by id 3, and both must lead to the
		// same badge.
		for (Uri badge : new Uri[] { TaplerMessageParser.formatBadgeUri("Beetle Jumper"), TaplerMessageParser.formatBadgeUri(3) }) {
			Intent link = new Intent(Intent.ACTION_VIEW, badge);
			// Resolving through the package manager checks that the manifest sends these links to
			// the detail screen.
			ResolveInfo target = app().getPackageManager().resolveActivity(link, 0);
			assertEquals(TaplerBadgeDetailActivity.class.getName(), target.activityInfo.name);
			TaplerBadgeDetailActivity detail = Robolectric.buildActivity(TaplerBadgeDetailActivity.class, link).setup().get();
			assertEquals("Beetle Jumper", text(detail, "badge_name"));
		}
	}

}
