package com.dormerex.sdk.game.core;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.dormerex.sdk.game.EditProfileActivity;
import com.dormerex.sdk.game.MainActivity;

import java.util.Stack;

/**
 * 一个提供对内嵌activities进行管理的ActivityGroup<br>
 * <br>
 * Child activities are started through the group's LocalActivityManager and
 * their windows are stacked in one frame; the back key returns to the
 * previous child window. Use {@link #clearActivitys()} to finish all child
 * activities and remove them from the LocalActivityManager.
 */
public abstract class LengthwaysActivityGroup extends BaseActivityGroup implements MenuActivities {

    // help page url
    public final static String HELP_URL = "http://product.sdkvendor.example/help/";

    // the parent container
    private FrameLayout mMainFrame;
    /**
     * Set once in init() and used by every launch, so children can only be started after onCreate
     * has run.
     */
    private LocalActivityManager mActivityManager;

    // record each view without the top one
    private final Stack<View> mViewCache = new Stack<View>();

    /**
     * Holds one entry per started child, bottom first, and stays one longer than mViewCache while
     * any child is showing.
     */
    private final Stack<Activity> mActivityStack = new Stack<Activity>();

    /**
     * Null until the first launch. Afterwards it is always the decor view of the child on top.
     */
    private View mCurrentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewCache.removeAllElements();
        init();
    }

    private void init() {
        // The frame and the manager are assigned before launchBaseActivity(), because launchNew()
        // uses both of them.
        FrameLayout mainFrame = generateFrameLayout();
        setContentView(mainFrame);
        mMainFrame = mainFrame;
        mActivityManager = getLocalActivityManager();
        launchBaseActivity();
    }

    private FrameLayout generateFrameLayout() {
        FrameLayout mainFrame = new FrameLayout(this);
        mainFrame.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return mainFrame;
    }

    /**
     * clear all activities
     */
    protected void clearActivitys() {
        for (Activity activity : mActivityStack) {
            activity.finish();
        }
        getLocalActivityManager().removeAllActivities();
    }

    /**
     * launch new activity, hiding the current child window
     * @param intent the Intent of the Activity to be launched (an example: <code>new Intent(this,Activity.class)</code> )
     * @param name the key of the child activity, also set as the view's tag
     */
    public void launchNew(Intent intent, String name) {
        // Nothing is pushed on the first launch, so mViewCache ends up holding every child view
        // except the top one.
        if (mCurrentView != null) {
            mViewCache.push(mCurrentView);
            // The hidden view stays attached to the frame so its state survives. It stops taking
            // clicks and focus so input cannot reach it through the view on top.
            mCurrentView.setVisibility(View.INVISIBLE);
            mCurrentView.setClickable(false);
            mCurrentView.setFocusable(false);
            mMainFrame.postInvalidate();
        }
        addViewToCurrentWindow(intent, name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        Activity eventHandleActivity = getEventHandleActivity();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                /* Only return the last Activity */
                if (mViewCache.isEmpty()) {
                    if (eventHandleActivity != null) {
                        result = eventHandleActivity.onKeyDown(keyCode, event);
                    } else {
                        result = super.onKeyDown(keyCode, event);
                    }
                } else {
                    // Consumed here so the group itself does not react to back while a child sits
                    // below the top one.
                    result = true;
                    displayPreWindow();
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                /* Ignore search key presses */
                result = true;
                break;
            // The menu key is never forwarded to a child, so the group's options menu is the one
            // used.
            case KeyEvent.KEYCODE_MENU:
                /* The group itself handles the menu key */
                result = super.onKeyDown(keyCode, event);
                break;
            default:
                if (eventHandleActivity != null) {
                    result = eventHandleActivity.onKeyDown(keyCode, event);
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
        }

        return result;
    }

    /**
     * use method <code>LocatActivityManager.startActivity(String key, Intent
     * intent)</code> to start a child Activity and set the view to current window<br>
     * This internal method isn't exposed for external use.
     * @param key need automatic generated or using existed...
     * @param intent the Intent of the Activity to be launched.
     */
    protected void addViewToCurrentWindow(Intent intent, String key) {
        // keep a relationship of the curent view and the activity
        Window window = mActivityManager.startActivity(key, intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // The cast relies on the window's context being the child activity that was just started.
        mActivityStack.push((Activity) (window.getContext()));
        mCurrentView = window.getDecorView();
        // The tag holds the manager key, so a view can be matched back to its child.
        mCurrentView.setTag(key);
        mMainFrame.addView(mCurrentView);
        mCurrentView.bringToFront();
        mCurrentView.requestFocus();
    }

    private void displayPreWindow() {
        int size = mMainFrame.getChildCount();
        // This assumes the frame's last child is the top view. The caller only reaches this when
        // mViewCache is non-empty; an empty mViewCache would make pop() throw.
        View topView = mMainFrame.getChildAt(size - 1);

        mMainFrame.removeView(topView);
        // The view's tag is the child's key, so the child that leaves is destroyed with its view.
        mActivityManager.destroyActivity((String) topView.getTag(), true);

        View showView = mViewCache.pop();
        // Pops in step with mViewCache so both stacks keep describing the same children.
        mActivityStack.pop();
        mCurrentView = showView;
        showView.setVisibility(View.VISIBLE);
        showView.setClickable(true);
        showView.setFocusable(true);
        showView.bringToFront();
        showView.requestFocus();
    }

    /**
     * get the top activity
     * @return return the top activity
     */
    public Activity getTopActivity() {
        // Throws if no child has been launched yet.
        return mActivityStack.get(mActivityStack.size() - 1);
    }

    /**
     * return to base window(except the first activity)
     */
    public void displayBaseWindow() {

        int activityStackSize = mActivityStack.size();
        // Pops everything except index 0. For example, a size of 4 pops 3 and keeps the base
        // activity.
        for (int i = activityStackSize - 1; i > 0; i--) {
            mActivityStack.pop();
        }

        int size = mMainFrame.getChildCount();

        // A single view means only the base child is showing, so there is nothing to remove.
        if (size > 1) {
            View topView = mMainFrame.getChildAt(size - 1);

            mMainFrame.removeView(topView);

            // Removes all cached views but the bottom one. For example, 3 cached views remove 2,
            // and the last is shown below.
            for (int i = mViewCache.size() - 1; i > 0; i--) {
                View view = mViewCache.pop();
                mMainFrame.removeView(view);
            }

            // After this pop mViewCache is empty, so the next back press goes to the handling
            // activity.
            if (!mViewCache.isEmpty()) {
                View showView = mViewCache.pop();
                mCurrentView = showView;
                showView.setVisibility(View.VISIBLE);
                showView.setClickable(true);
                showView.setFocusable(true);
                showView.bringToFront();
                showView.requestFocus();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the activity that key events are passed to.
     * @return the handling activity, or null to let the group handle them
     */
    protected abstract Activity getEventHandleActivity();

    /**
     * Override this method to launch the first activity.
     */
    protected abstract void launchBaseActivity();

    /**
     * check is cache empty
     * @return return false if not empty, and true if is empty.
     */
    public boolean isCacheEmpty() {
        return mViewCache.isEmpty();
    }

    @Override
    public void doMenuHome() {
        // Does nothing when the main activity instance is not set.
        if (MainActivity.INSTANCE != null) {
            MainActivity.INSTANCE.setSelectedIndex(MainActivity.INDEX_DASHBOARD);
        }
    }

    @Override
    public void doMenuBacktoGame() {
        if (MainActivity.INSTANCE != null) {
            MainActivity.INSTANCE.finish();
        }
    }

    @Override
    public void doMenuEditProfile() {
        // Started as a normal activity, not as a child in this group's frame.
        Intent intent = new Intent(LengthwaysActivityGroup.this, EditProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void doMenuHelp() {
        // Start activity
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL opens in whatever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if none exists.
        intent.setData(Uri.parse(HELP_URL));
        startActivity(intent);
    }
}
