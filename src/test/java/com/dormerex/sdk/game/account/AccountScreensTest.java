/*
 * Drives the welcome, dashboard, sign-up, sign-in, account-switch, profile, avatar, search and
 * download screens through Robolectric while StubServer answers the SDK's calls. Most tests first
 * make a fresh current user with newGuest, build a screen, type into and click views found by
 * resource-id name, then check the intents the application started, toasts, dialogs and the
 * account rows in TaplerDataManager. nextStarted removes intents from the application's
 * started-activity queue one at a time, so its calls must follow the order in which the screens
 * were started. Work that the screens do in the background is awaited with waitFor, not by idling
 * the looper.
 */
package com.dormerex.sdk.game.account;

import static com.dormerex.MainLooper.newGuest;
import static com.dormerex.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dormerex.MainLooper;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.LocalAppInfo;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.AppSearchActivity;
import com.dormerex.sdk.game.ChangeAvatarActivity;
import com.dormerex.sdk.game.CheckinResultActivity;
import com.dormerex.sdk.game.CreateNewAccountActivity;
import com.dormerex.sdk.game.DashboardActivity;
import com.dormerex.sdk.game.DormerexActivity;
import com.dormerex.sdk.game.DownloadMobosuqareActivity;
import com.dormerex.sdk.game.EditProfileActivity;
import com.dormerex.sdk.game.HotGamesActivity;
import com.dormerex.sdk.game.MainActivity;
import com.dormerex.sdk.game.RetrievePwdActivity;
import com.dormerex.sdk.game.SignupActivity;
import com.dormerex.sdk.game.SwitchAccountActivity;
import com.dormerex.sdk.game.TaplerBadgeDetailActivity;
import com.dormerex.sdk.game.TwitterSigninActivity;
import com.dormerex.sdk.game.WelcomeActivity;
import com.dormerex.sdk.game.adapter.DownloadAppListAdapter;
import com.dormerex.sdk.game.core.GameApplication;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The welcome, dashboard and account screens, driven as a user would on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountScreensTest.HostApplication.class)
public class AccountScreensTest {

	@Before
	public void appStarted() {
		// Runs before each test, so every test starts after MainLooper.appStarted.
		MainLooper.appStarted();
	}

	@BeforeClass
	public static void startServer() {
		// Static and run once for the class, so all tests share one server and whatever accounts
		// earlier tests created on it.
		StubServer.start();
	}

	/**
	 * The host's part: Robolectric lists the app's process only once the test's application has an
	 * ActivityManager, and the SDK's start-up sign-in reads that list.
	 */
	public static class HostApplication extends GameApplication {
		@Override
		public void onCreate() {
			// This call has to come before super.onCreate, because the sign-in started there reads
			// the process list. The returned manager is not kept, since the call is needed only
			// for its effect.
			getSystemService(ActivityManager.class);
			super.onCreate();
		}
	}

	@Test
	public void welcomeSignsInThenLaterOrNeverAskOpensDashboard() {
		TaplerOwner guest = newGuest();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The never-ask button is polled for before the name is read, so the checks below run only
		// once the screen has filled in the guest.
		waitFor(() -> find(welcome, "never_ask").getVisibility() == View.VISIBLE);
		assertEquals(guest.getNickName().toString(), text(welcome, "user_name"));
		assertEquals(View.VISIBLE, find(welcome, "temporary_name").getVisibility());

		// Each button starts a screen. nextStarted takes these intents back in the same order:
		// sign-up, then sign-in, then main.
		click(welcome, "btn_sign_up");
		Intent signUp = nextStarted(SignupActivity.class);
		assertTrue(signUp.getBooleanExtra("startFromWelcome", false));
		click(welcome, "btn_sign_in");
		assertEquals("Sign in", nextStarted(SwitchAccountActivity.class).getStringExtra("title"));
		// "Later" opens the main screen and finishes the welcome screen, but it leaves the
		// account's ask-again flag as it was.
		click(welcome, "later");
		nextStarted(MainActivity.class);
		assertTrue(welcome.isFinishing());

		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> find(again, "never_ask").getVisibility() == View.VISIBLE);
		// "Never ask" clears alwaysRequestRegist on the stored account. The third welcome screen
		// reads that flag and finishes by itself instead of asking.
		click(again, "never_ask");
		nextStarted(MainActivity.class);
		assertFalse(TaplerDataManager.getInstance().queryTaplerAccountByUserId(guest.getUserId()).isAlwaysRequestRegist());

		WelcomeActivity third = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(third::isFinishing);
		nextStarted(MainActivity.class);
	}

	@Test
	public void dashboardShowsHeaderChecksInAndOffersMenu() {
		TaplerOwner guest = newGuest();
		// The local badge catalogue knows only one of the two badges the first check-in grants.
		for (TaplerBadge badge : TaplerServiceManager.getInstance().getBadges(0)) {
			// Only badge 3 goes into the local catalogue, which is why only badge 3 gets a detail
			// screen after the check-in.
			if (badge.getId() == 3) {
				TaplerDataManager.getInstance().insertBadge(badge);
			}
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dashboard is not started directly: it is the activity under the "Main" tag in
		// MainActivity's LocalActivityManager.
		DashboardActivity dashboard = (DashboardActivity) main.getLocalActivityManager().getActivity("Main");
		// The credit is read before the check-in, so the gain can be worked out. For example,
		// going from 100 to 115 gives earned 15 and the toast "Checked in: 15 credits earned.".
		int credit = guest.getCredit();
		assertEquals(guest.getNickName().toString(), text(dashboard, "user_name"));
		assertEquals("Credits: " + credit, text(dashboard, "credits"));
		assertNotNull(((ImageView) find(dashboard, "user_icon")).getDrawable());

		click(dashboard, "btn_check_in");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		int earned = guest.getCredit() - credit;
		assertTrue(earned > 0);
		assertEquals("Checked in: " + earned + " credits earned.", ShadowToast.getTextOfLatestToast());
		assertEquals("Credits: " + guest.getCredit(), text(dashboard, "credits"));
		// Started last, so listed first.
		assertEquals(3, nextStarted(TaplerBadgeDetailActivity.class).getLongExtra("badge", 0));
		// The result screen is built from the intent the dashboard queued, with the same extras.
		CheckinResultActivity result = Robolectric.buildActivity(CheckinResultActivity.class,
				nextStarted(CheckinResultActivity.class)).setup().get();
		// After both intents are taken, the queue is empty: the other granted badge opened no
		// detail screen, and building the result screen started nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("+" + earned, text(result, "increase_credit"));
		assertEquals(String.valueOf(guest.getCredit()), text(result, "total_credit"));
		// The sign-up area is shown here because the current user is an unregistered guest.
		assertEquals(View.VISIBLE, find(result, "signup_area").getVisibility());

		Menu menu = new RoboMenu(dashboard);
		// The menu is filled by calling the activity's own callback on a RoboMenu, because no
		// action bar inflates it in this test.
		dashboard.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals("Back to game", menu.getItem(0).getTitle().toString());
		// The menu items are, in order: back to game, edit profile and help. Item 1 opens
		// EditProfileActivity.
		dashboard.onOptionsItemSelected(menu.getItem(1));
		nextStarted(EditProfileActivity.class);
		dashboard.onOptionsItemSelected(menu.getItem(2));
		assertEquals("Help", menu.getItem(2).getTitle().toString());
		// Help starts an ACTION_VIEW intent and not one of the SDK's own screens.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
		// "Back to game" finishes MainActivity, the host of the dashboard, and not just the tab.
		dashboard.onOptionsItemSelected(menu.getItem(0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void signUpRefusesInvalidEmailAndNicknameThenRegisters() {
		newGuest();
		SignupActivity signUp = Robolectric.buildActivity(SignupActivity.class).setup().get();
		// The address has no domain, so the first submit fails on the e-mail check before the
		// nickname is looked at.
		type(signUp, "email_box", "sam@");
		type(signUp, "password_box", "beetle12");
		type(signUp, "confirm_pwd_box", "beetle12");
		type(signUp, "user_name_box", "Sam Beetle");
		click(signUp, "btn_submit");
		assertEquals("Please enter a valid e-mail address.", dialogMessage());

		// With a valid address, the next check to fail is the nickname, because of the space.
		type(signUp, "email_box", "sam@example.com");
		click(signUp, "btn_submit");
		assertEquals("The nickname \"Sam Beetle\" is not valid: start with a letter and use only letters, digits, _ or -.",
				dialogMessage());

		type(signUp, "user_name_box", "SamBeetle");
		click(signUp, "btn_submit");
		// Registration finishes in the background, and the screen closing marks that it is done.
		waitFor(signUp::isFinishing);
		assertEquals("Signed up.", ShadowToast.getTextOfLatestToast());
		TaplerOwner user = TaplerCredentialManager.getInstance().getCurrenUser();
		assertEquals("SamBeetle", user.getNickName().toString());
		assertTrue(user.isRegisted());
	}

	@Test
	public void signInWithEmailAndPasswordShowsErrorOnWrongOne() {
		// switchAccount leaves a fresh guest as the current user before the screen opens.
		SwitchAccountActivity signIn = switchAccount();
		type(signIn, "email_box", "ladybird@example.com");
		type(signIn, "password_box", "wrong");
		click(signIn, "sign_in");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Sign-in failed.", ShadowToast.getTextOfLatestToast());
		// A failed sign-in keeps the screen open so the user can try again.
		assertFalse(signIn.isFinishing());

		type(signIn, "password_box", "ladybird1");
		click(signIn, "sign_in");
		// Success closes the screen, opens main and makes the signed-in account the current user.
		waitFor(signIn::isFinishing);
		nextStarted(MainActivity.class);
		assertEquals("Ladybird", TaplerCredentialManager.getInstance().getCurrenUser().getNickName().toString());
		// Leaves a guest signed in again for the other tests.
		newGuest();
	}

	@Test
	public void createNewGuestAccountReplacesTheCurrentOne() {
		SwitchAccountActivity switchAccount = switchAccount();
		TaplerOwner before = TaplerCredentialManager.getInstance().getCurrenUser();
		click(switchAccount, "create_account");
		// create_account starts the confirm dialog for a result. The test builds the dialog from
		// that intent itself and later hands its result back by hand.
		Intent ask = shadowOf(switchAccount).getNextStartedActivityForResult().intent;
		CreateNewAccountActivity dialog = Robolectric.buildActivity(CreateNewAccountActivity.class, ask).setup().get();
		click(dialog, "replace");
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		// Handing RESULT_OK back to the switch screen is what makes the new guest; the dialog's
		// own result alone does not.
		shadowOf(switchAccount).receiveResult(ask, Activity.RESULT_OK, null);
		waitFor(switchAccount::isFinishing);
		TaplerOwner now = TaplerCredentialManager.getInstance().getCurrenUser();
		assertFalse(before.getUserId().equals(now.getUserId()));
		assertFalse(now.isRegisted());
	}

	@Test
	public void retrievePasswordSendsTheMail() {
		SwitchAccountActivity switchAccount = switchAccount();
		click(switchAccount, "forget_pwd");
		Intent ask = shadowOf(switchAccount).getNextStartedActivityForResult().intent;
		RetrievePwdActivity dialog = Robolectric.buildActivity(RetrievePwdActivity.class, ask).setup().get();
		// The padding is trimmed: the dialog's result carries the address without the spaces.
		type(dialog, "emailbox", " stag@example.com ");
		click(dialog, "ok");
		Intent result = shadowOf(dialog).getResultIntent();
		assertEquals("stag@example.com", result.getStringExtra("email"));

		// The mail is sent only when the switch screen gets the dialog's result, and a toast
		// naming the address confirms it.
		shadowOf(switchAccount).receiveResult(ask, Activity.RESULT_OK, result);
		waitFor(() -> "A password e-mail was sent to stag@example.com.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editProfileOffersGuestTheirItems() {
		TaplerOwner guest = newGuest();
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		assertEquals(guest.getNickName().toString(), text(edit, "user_name"));
		assertEquals(String.valueOf(guest.getCredit()), text(edit, "credit"));
		// Subscription is hidden for a guest account.
		assertEquals(View.GONE, find(edit, "subscription").getVisibility());

		// Both items reuse SignupActivity and differ only in the title extra.
		click(edit, "set_name");
		assertEquals("Set your nickname", nextStarted(SignupActivity.class).getStringExtra("title"));
		click(edit, "set_icon");
		assertEquals("Set your picture", nextStarted(SignupActivity.class).getStringExtra("title"));
		click(edit, "invite_friends");
		Intent invite = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("Beetle Jump"));

		// The current checkbox state is read first, because the share click toggles the stored
		// allow-post flag to its opposite.
		boolean shared = ((CheckBox) find(edit, "share_check_box")).isChecked();
		click(edit, "share");
		assertEquals(!shared, TaplerDataManager.getInstance().queryTaplerAccountByUserId(guest.getUserId()).isFacebookAllowPost());
	}

	@Test
	public void changeAvatarUpdatesTheProfile() {
		TaplerOwner guest = newGuest();
		ChangeAvatarActivity avatar = Robolectric.buildActivity(ChangeAvatarActivity.class).setup().get();
		GridView grid = (GridView) find(avatar, "GridView01");
		assertTrue(grid.getAdapter().getCount() > 1);
		// Adapter items are avatar file names. All the digits in a name, taken together, form the
		// avatar id; for example "av_07.png" gives 7.
		String file = (String) grid.getAdapter().getItem(1);
		int id = Integer.parseInt(file.replaceAll("\\D", ""));
		// Clicks position 1 with row id 1 on a freshly built row view; the screen saves that
		// avatar and finishes.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		waitFor(avatar::isFinishing);
		assertEquals("Picture updated.", ShadowToast.getTextOfLatestToast());
		// The id is read back from the server's user detail, so the update must have reached the
		// server and not only a local copy.
		assertEquals(id, TaplerServiceManager.getInstance().getUserDetail(guest, guest).getAvatarId());
	}

	@Test
	public void appSearchKeepsKeywordHistory() {
		// The search-type extra chooses the player search, which shows up as the box's hint.
		Intent players = new Intent(app(), AppSearchActivity.class).putExtra(AppSearchActivity.KEY_SEARCH_TYPE, 0x00ff0000);
		AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class, players).setup().get();
		AutoCompleteTextView box = (AutoCompleteTextView) find(search, "search_content");
		assertEquals("Search players", box.getHint().toString());
		box.setText("ladybird");
		// The same keyword is searched twice, so the single history entry shows that repeats are
		// stored once.
		click(search, "search_btn");
		click(search, "search_btn");

		// A new instance reads the history back, so the keyword was kept outside the first
		// activity.
		AppSearchActivity again = Robolectric.buildActivity(AppSearchActivity.class, players).setup().get();
		ListAdapter history = ((AutoCompleteTextView) find(again, "search_content")).getAdapter();
		assertEquals(1, history.getCount());
		assertEquals("ladybird", history.getItem(0));
		// Without the search-type extra the screen finishes during create.
		assertTrue(Robolectric.buildActivity(AppSearchActivity.class).create().get().isFinishing());
	}

	@Test
	public void otherScreensOpenWithTheirLayouts() {
		newGuest();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabController tabs = (TabController) find(main, "main_controler");
		// Tab child 1 loads the "HotGames" activity and child 2 loads the "DormeRex" activity,
		// each under its own tag in MainActivity's LocalActivityManager.
		assertEquals("Hot games", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertTrue(main.getLocalActivityManager().getActivity("HotGames") instanceof HotGamesActivity);
		tabs.getChildAt(2).performClick();
		assertTrue(main.getLocalActivityManager().getActivity("DormeRex") instanceof DormerexActivity);

		TwitterSigninActivity twitter = Robolectric.buildActivity(TwitterSigninActivity.class).setup().get();
		assertEquals("Connect to Twitter", text(twitter, "twitter_facebook_title"));
		// Signing in with an empty user name only shows a toast and starts nothing.
		click(twitter, "sign_in");
		assertEquals("Please enter your user name.", ShadowToast.getTextOfLatestToast());

		DownloadMobosuqareActivity download = Robolectric.buildActivity(DownloadMobosuqareActivity.class).setup().get();
		click(download, "download");
		// Download opens a "market" URI, handled outside the app.
		assertEquals("market", shadowOf(app()).getNextStartedActivity().getData().getScheme());

		// With no active network, the welcome screen shows a "No network" dialog instead of
		// signing in.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals("No network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static SwitchAccountActivity switchAccount() {
		// A new guest is made before the screen is built, so the screen opens on a known current
		// user.
		newGuest();
		return Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
	}

	private static Intent nextStarted(Class<? extends Activity> screen) {
		// Removes the oldest started intent that is still queued. If nothing is queued, intent is
		// null and the assertion line fails.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String dialogMessage() {
		// Reads the most recent alert dialog, so a later dialog hides an earlier one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void click(Activity activity, String name) {
		find(activity, name).performClick();
		// Idles the main looper so that work posted by the click, such as dialogs, runs before the
		// caller asserts. Background work still needs waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, String name, String text) {
		((EditText) find(activity, name)).setText(text);
	}

	private static View find(Activity activity, String name) {
		// Looks the view id up by name in the activity's package, so tests can name ids without
		// the generated R class.
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private static String text(Activity activity, String name) {
		return ((TextView) find(activity, name)).getText().toString();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void signUpKeepsTheNeverAskChoice() {
		// The flag is cleared on the stored account directly, as the existing comment explains.
		// Sign-up must then keep it and not reset it to ask again.
		TaplerOwner guest = newGuest();
		// As the welcome screen's "never ask" stores it.
		TaplerDataManager data = TaplerDataManager.getInstance();
		TaplerOwner stored = data.queryTaplerAccountByUserId(guest.getUserId());
		stored.setAlwaysRequestRegist(false);
		data.updateTaplerAccount(stored);

		SignupActivity signUp = Robolectric.buildActivity(SignupActivity.class).setup().get();
		type(signUp, "email_box", "ant@example.com");
		type(signUp, "password_box", "beetle12");
		type(signUp, "confirm_pwd_box", "beetle12");
		type(signUp, "user_name_box", "AntBeetle");
		click(signUp, "btn_submit");
		waitFor(signUp::isFinishing);
		// The stored account, read again after sign-up, still has the never-ask choice.
		assertFalse(data.queryTaplerAccountByUserId(guest.getUserId()).isAlwaysRequestRegist());
	}

	@Test
	public void appsSortedByLastLaunchPutNeverLaunchedOnesLast() {
		// Launch times of 1000 and 3000 ms. In DESC order the later launch comes first and the app
		// with a null time comes last: newer, older, never.
		LocalAppInfo older = launchedApp("com.example.older", new Date(1000));
		LocalAppInfo never = launchedApp("com.example.never", null);
		LocalAppInfo newer = launchedApp("com.example.newer", new Date(3000));
		DownloadAppListAdapter apps = new DownloadAppListAdapter(app(), new ArrayList<LocalAppInfo>(Arrays.asList(older, never, newer)));
		apps.sortByFrequency(SortOrder.DESC);
		assertEquals(Arrays.asList(newer, older, never), Arrays.asList(apps.getItem(0), apps.getItem(1), apps.getItem(2)));
	}

	private static LocalAppInfo launchedApp(String packageName, Date lastLaunch) {
		// The launch time can be null, meaning the app was never launched.
		LocalAppInfo info = new LocalAppInfo(packageName);
		info.setLastLaunchTime(lastLaunch);
		return info;
	}

}
