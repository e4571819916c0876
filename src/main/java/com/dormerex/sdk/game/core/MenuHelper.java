package com.dormerex.sdk.game.core;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.dormerex.util.Log;

/**
 * A helper class for managing menus, you should use this class to build your
 * menu and dispatch menu item's click callback.
 */
public class MenuHelper {

    /** id for the Option Menu **/
    public static final int MENU_HOME = 1;

    /**
     * These ids are both added in buildDefaultMenu() and matched in onMenuItemSelected(), so the
     * two must stay in step.
     */
    public static final int MENU_BACKTO_GAME = 2;

    public static final int MENU_EDIT_PROFILE = 3;

    public static final int MENU_HELP = 4;

    private final String TAG = MenuHelper.class.getSimpleName();

    private final Context mContext;

    public MenuHelper(Context context) {
        mContext = context;
    }

    /**
     * Add default menu items, just add four default menu item.
     * @param menu
     */
    public void buildDefaultMenu(Menu menu) {
        // getIdentifier returns 0 for an unknown name. A missing title therefore reaches menu.add
        // as 0 rather than -1.
        final int titleHome = findStringIdByName("dormerex_menu_home");
        final int titleBackToGame = findStringIdByName("dormerex_menu_back_to_game");
        final int titleEditProfile = findStringIdByName("dormerex_menu_edit_profile");
        final int titleHelp = findStringIdByName("dormerex_menu_help");

        final int iconHome = findDrawableIdByName("dormerex_ic_menu_home");
        final int iconBackToGame = findDrawableIdByName("dormerex_ic_menu_home");
        final int iconEditProfile = findDrawableIdByName("dormerex_ic_menu_edit");
        final int iconHelp = findDrawableIdByName("dormerex_ic_menu_help");

        // All items use order Menu.NONE, so they appear in the order they are added.
        menu.add(Menu.NONE, MENU_HOME, Menu.NONE, titleHome)
                .setIcon(iconHome);
        menu.add(Menu.NONE, MENU_BACKTO_GAME, Menu.NONE, titleBackToGame)
                .setIcon(iconBackToGame);
        menu.add(Menu.NONE, MENU_EDIT_PROFILE, Menu.NONE, titleEditProfile)
                .setIcon(iconEditProfile);
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, titleHelp)
                .setIcon(iconHelp);
    }

    /**
     * Use this method in {@link android.app.Activity#onOptionsItemSelected(MenuItem)} to
     * dispatch menu's callback. <br>
     * <b>NOT modify the itemId because used here.<b><br>
     * @param menuItem the {@link MenuItem} instance.
     * @param menuActivities the callbacks to dispatch to.
     */
    public static void onMenuItemSelected(MenuItem menuItem, MenuActivities menuActivities) {
        // Unknown ids fall through silently, so callers can handle their own extra items alongside
        // these.
        switch (menuItem.getItemId()) {
            case MENU_HOME:
                menuActivities.doMenuHome();
                break;
            case MENU_BACKTO_GAME:
                menuActivities.doMenuBacktoGame();
                break;
            case MENU_EDIT_PROFILE:
                menuActivities.doMenuEditProfile();
                break;
            case MENU_HELP:
                menuActivities.doMenuHelp();
                break;
            default:
                break;
        }
    }

    /**
     * find string id by its name in strings.xml
     * @param stringName the string resource name
     * @return the string's id, 0 if not found, or -1 if the lookup failed
     */
    public int findStringIdByName(String stringName) {
        // -1 is kept only if the lookup itself throws. A missing name returns 0 without reaching
        // the catch or the log.
        int stringId = -1;
        try {
            stringId = mContext.getResources().getIdentifier(
                    stringName, "string", mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "String resource '" + stringName +
                    "' not found," +
                    "please be sure this string is in strings.xml file");
        }
        return stringId;
    }

    /**
     * find the resource id of the drawable file by its name
     * @param drawableName the drawable resource name.
     * @return the drawable's id, 0 if not found, or -1 if the lookup failed.
     */
    public int findDrawableIdByName(String drawableName) {
        // Same rule as findStringIdByName: 0 for an unknown name, -1 only when the lookup throws.
        int drawableId = -1;
        try {
            drawableId = mContext.getResources().getIdentifier(
                    drawableName, "drawable", mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Drawable resource '" + drawableName +
                    "' not found," +
                    "please be sure this drawable is in drawable file");
        }
        return drawableId;
    }
}
