/*
 * Drives the SDK's sign-in, profile and signup screens under Robolectric against StubServer and
 * checks what reaches Twitter, Facebook and the subscription client. StubServer's TwitterHandler
 * holds the tw_reader account and records its statuses. The server starts once for the class, and
 * each test starts the app. The static TaplerCredentialManager instance is cleared before the
 * first test and after each one, so the next app start builds a fresh manager. Helpers find views
 * by resource name, and they wait on asynchronous listeners with MainLooper.waitFor. Most tests
 * first call signedIn, which waits for the user the SDK signs in at start.
 */
package com.dormerex.services.sns;

import static com.dormerex.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dormerex.MainLooper;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.EditProfileActivity;
import com.dormerex.sdk.game.SignupActivity;
import com.dormerex.sdk.game.TwitterSigninActivity;
import com.dormerex.services.subscription.SubscriptioServiceClient;
import com.dormerex.stub.StubServer;
import com.dormerex.stub.TwitterHandler;
import com.facebook.android.Facebook;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Twitter and Facebook sign-in and posting, and the newsletter opt-in, on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPostingTest {

	@Before
	public void appStarted() {
		MainLooper.appStarted();
	}

	@BeforeClass
	public static void startServer() {
		StubServer.start();
		// The sign-in tests type tw_reader with secret1; twitterRefusesAWrongPassword types
		// secret2 so that it is refused.
		TwitterHandler.addAccount("tw_reader", "secret1");
		// Clearing here as well drops any manager left in static state by earlier tests in the
		// same JVM.
		newAccountManager();
	}

	/**
	 * Robolectric gives each test a new application but keeps static state: the account manager
	 * (whose services read the preferences) is made anew by the next app start, as by a new process.
	 */
	@After
	public void endProcess() {
		newAccountManager();
	}

	private static void newAccountManager() {
		// Nulls the static singleton field by reflection, so the next getInstance call builds a
		// new manager.
		ReflectionHelpers.setStaticField(TaplerCredentialManager.class, "sInstance", null);
	}

	@Test
	public void twitterSigninRefusesEmptyBoxesThenAuthorizesAndACommentIsTweeted() {
		// The test waits for the start-up user first, so the share click applies to that account.
		TaplerOwner owner = signedIn();
		// The share box is what allows posting to Twitter and Facebook.
		click(Robolectric.buildActivity(EditProfileActivity.class).setup().get(), "share");

		TwitterSigninActivity signin = Robolectric.buildActivity(TwitterSigninActivity.class).setup().get();
		// With both boxes empty, the user-name check fails first; once the name is filled, the
		// password check fails. Each failure shows as a toast.
		click(signin, "sign_in");
		assertEquals(signin.getString(id(signin, "dormerex_user_name_not_empty", "string")), ShadowToast.getTextOfLatestToast());
		box(signin, "email_box").setText("tw_reader");
		click(signin, "sign_in");
		assertEquals(signin.getString(id(signin, "dormerex_password_not_empty", "string")), ShadowToast.getTextOfLatestToast());
		box(signin, "password_box").setText("secret1");
		click(signin, "sign_in");
		// Finishing is the sign-in's success signal; a TwitterService built afterwards reads the
		// stored authorization.
		waitFor(signin::isFinishing);
		TwitterService twitter = new TwitterService(app(), owner);
		assertTrue(twitter.isAuthorized() && twitter.isPostingAllowed());

		// comment waits only for the server's result, and the tweet follows later, so tweeted is
		// polled.
		assertTrue(comment("Jumped 40 leaves"));
		waitFor(() -> tweeted("Jumped 40 leaves"));
	}

	@Test
	public void untickedShareBoxKeepsCommentsOffTwitterAndFacebook() {
		// Signs in to Twitter and waits. The profile's facebook click then authorizes Facebook,
		// and idle runs the work queued on the main looper.
		waitFor(twitterSignin("secret1")::isFinishing);
		EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		click(profile, "facebook");
		shadowOf(Looper.getMainLooper()).idle();
		// A new account's box starts unticked, and both services keep to it.
		assertFalse(shareBoxOfNewEditProfile().isChecked());
		// The value of this static post counter is taken before posting, so only posts made by
		// this test are counted.
		AtomicLong facebookPosts = ReflectionHelpers.getStaticField(Facebook.class, "sPostIds");
		long before = facebookPosts.get();
		assertTrue(comment("Not shared yet"));

		click(profile, "share");
		assertTrue(shareBoxOfNewEditProfile().isChecked());
		click(profile, "share");
		assertFalse(shareBoxOfNewEditProfile().isChecked());
		assertTrue(comment("Kept to myself"));
		// Ticked again, the next comment goes to both; posts run in order, so the earlier ones would be there by then.
		click(profile, "share");
		assertTrue(comment("Shared again"));
		// The test waits for exactly one new Facebook post. Because posts run in order, this shows
		// the two earlier comments made no Facebook post.
		waitFor(() -> tweeted("Shared again") && facebookPosts.get() == before + 1);
		// This check runs after the wait, because any tweets of the earlier comments would have
		// gone out before "Shared again".
		assertFalse(tweeted("Not shared yet") || tweeted("Kept to myself"));
	}

	@Test
	public void twitterRefusesAWrongPassword() {
		TwitterSigninActivity signin = twitterSignin("secret2");
		String failed = signin.getString(id(signin, "dormerex_twitter_authentication_failed", "string"));
		// The failure toast arrives asynchronously, so the test polls for it; the screen must then
		// still be open and the service unauthorized.
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signin.isFinishing());
		assertFalse(new TwitterService(app(), TaplerCredentialManager.getInstance().getCurrenUser()).isAuthorized());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void twitterTokensOfVersion0DataAreKept() {
		TaplerOwner owner = signedIn();
		owner.setTwitterAccessToken("token0");
		owner.setTwitterSecretToken("secret0");
		owner.setTwitterAllowPost(true);
		// The first service built is expected to keep the tokens, since a second one built after
		// the owner's access token is cleared is still authorized and allowed to post.
		new TwitterService(app(), owner);
		owner.setTwitterAccessToken(null);
		TwitterService later = new TwitterService(app(), owner);
		assertTrue(later.isAuthorized() && later.isPostingAllowed());
	}

	@Test
	public void facebookAuthorizedFromEditProfileThenAPostIsReportedDone() {
		TaplerOwner owner = signedIn();
		click(Robolectric.buildActivity(EditProfileActivity.class).setup().get(), "facebook");
		// Idling runs the queued authorization before the service below is built and reads it.
		shadowOf(Looper.getMainLooper()).idle();

		FacebookService facebook = new FacebookService(app(), owner, "dormerex_facebook_icon");
		AtomicReference<Boolean> done = new AtomicReference<Boolean>();
		facebook.setListener(new SimpleSocialNetworkServiceListener() {
			@Override
			public void onPostCompleted(boolean succeed) {
				done.set(succeed);
			}
		});
		// post returning true only means the post started; the outcome arrives through
		// onPostCompleted.
		assertTrue(facebook.post("Playing Beetle Jump"));
		waitFor(() -> done.get() != null);
		assertTrue(done.get());
	}

	@Test
	public void signupWithNewsletterSubscribesAndEditProfileShowsItAndUnsubscribes() {
		signedIn();
		// nanoTime keeps the email and user name new on every run, so they don't collide with ones
		// the server already holds.
		String email = "reader" + System.nanoTime() + "@example.com";
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		// Only the last five digits are kept, e.g. 123456789012 % 100000 gives "reader89012".
		box(signup, "user_name_box").setText("reader" + System.nanoTime() % 100000);
		box(signup, "email_box").setText(email);
		box(signup, "password_box").setText("secret1");
		box(signup, "confirm_pwd_box").setText("secret1");
		((CheckBox) signup.findViewById(id(signup, "subscription_check_box", "id"))).setChecked(true);
		click(signup, "btn_submit");
		waitFor(signup::isFinishing);
		SubscriptioServiceClient client = SubscriptioServiceClient.getInstance();
		String pkg = app().getPackageName();
		// Subscription is looked up by the app's package name together with the email.
		assertTrue(client.isSubscribed(pkg, email));

		// A registered user who is subscribed is not offered the box.
		assertTrue(TaplerCredentialManager.getInstance().getCurrenUser().isRegisted());
		EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		assertEquals(View.GONE, profile.findViewById(id(profile, "subscription", "id")).getVisibility());

		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		AtomicReference<Boolean> done = new AtomicReference<Boolean>();
		manager.setUpdateSubscriptionListener(new TaplerCredentialManager.TaplerUpdateSubscriptionListener() {
			public void onEnableSubscriptionBegin() {
			}

			public void onEnableSubscriptionComplete(boolean result) {
				done.set(result);
			}

			public void onEnableSubscriptionCancel() {
			}
		});
		// Passing false unsubscribes; the listener's result is polled, and then the server is
		// asked again.
		manager.updateSubscriptionState(false);
		waitFor(() -> done.get() != null);
		assertTrue(done.get());
		assertFalse(client.isSubscribed(pkg, email));
	}

	/** Posts a comment on the game through the account manager; true once the server took it. */
	private static boolean comment(String text) {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		// The reference stays null until the listener runs, which is what waitFor polls for; it
		// also carries the result back to the test thread.
		AtomicReference<Boolean> posted = new AtomicReference<Boolean>();
		manager.setPostCommentListener(new TaplerCredentialManager.TaplerPostCommentListener() {
			public void onPostBegin() {
			}

			public void onPostComplete(TaplerMessage message, TaplerAward award, boolean isSuccess) {
				posted.set(isSuccess);
			}

			public void onPostCancel() {
			}
		});
		manager.postComment(app().getPackageName(), text, "dormerex_facebook_icon");
		waitFor(() -> posted.get() != null);
		return posted.get();
	}

	/** Signs the current user in to Twitter as tw_reader with this password. */
	private static TwitterSigninActivity twitterSignin(String password) {
		signedIn();
		// Returns without waiting, so the caller chooses to wait for the screen to finish or for
		// the failure toast.
		TwitterSigninActivity signin = Robolectric.buildActivity(TwitterSigninActivity.class).setup().get();
		box(signin, "email_box").setText("tw_reader");
		box(signin, "password_box").setText(password);
		click(signin, "sign_in");
		return signin;
	}

	private static CheckBox shareBoxOfNewEditProfile() {
		EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		return (CheckBox) profile.findViewById(id(profile, "share_check_box", "id"));
	}

	private static boolean tweeted(String text) {
		// Matches by substring, so a status that has other text around the comment still counts.
		return TwitterHandler.statuses("tw_reader").stream().anyMatch(s -> s.contains(text));
	}

	/** The user the SDK signs in on start. */
	private static TaplerOwner signedIn() {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		// The start-up sign-in is finished once isSigning is false and a user is present.
		waitFor(() -> !manager.isSigning() && manager.getCurrenUser() != null);
		return manager.getCurrenUser();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int id(Activity activity, String name, String type) {
		// getIdentifier returns 0 for an unknown name, so a misspelled name makes findViewById
		// return null and the caller then fails.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private static EditText box(Activity activity, String name) {
		return (EditText) activity.findViewById(id(activity, name, "id"));
	}

	private static void click(Activity activity, String name) {
		// performClick returns false when the view has no click listener, so the assert also
		// checks that the view reacts to clicks.
		assertTrue(activity.findViewById(id(activity, name, "id")).performClick());
	}

	@Test
	public void shareItemTappedWithNoUserSignedInKeepsTheScreen() {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		// The start-up user must exist before signout, and the test then waits until the manager
		// reports no current user.
		manager.signout(signedIn());
		waitFor(() -> manager.getCurrenUser() == null);
		EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		click(profile, "share");
		// With no user signed in, the share tap must leave the profile screen open.
		assertFalse(profile.isFinishing());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void facebookKeepsItsPasswordAndASecondAuthorizationTellsOnlyItsOwnService() {
		TaplerOwner owner = signedIn();
		owner.setFacebookPassword("fb-secret");
		FacebookService first = new FacebookService(app(), owner, "dormerex_facebook_icon");
		// The service takes its password from the owner when it is built.
		assertEquals("fb-secret", first.getPassword());

		AtomicLong told = new AtomicLong();
		first.setListener(new SimpleSocialNetworkServiceListener() {
			@Override
			public void onAuthorized() {
				told.incrementAndGet();
			}
		});
		Activity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// Only the first service has a listener. A count of exactly one means the second
		// authorization did not call it.
		first.authorize(profile);
		shadowOf(Looper.getMainLooper()).idle();
		new FacebookService(app(), owner, "dormerex_facebook_icon").authorize(profile);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, told.get());
	}

}
