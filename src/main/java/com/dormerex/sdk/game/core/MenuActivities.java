package com.dormerex.sdk.game.core;

/**
 * Define the methods to handle all of {@link MenuHelper} menu item's click callback.
 */
public interface MenuActivities {
    /**
     * called when the MenuHelper.MENU_HOME item is selected
     */
    void doMenuHome();

    /**
     * called when the MenuHelper.MENU_BACKTO_GAME item is selected
     */
    void doMenuBacktoGame();

    /**
     * called when the MenuHelper.MENU_EDIT_PROFILE item is selected
     */
    void doMenuEditProfile();

    /**
     * called when the MenuHelper.MENU_HELP item is selected
     */
    void doMenuHelp();
}
