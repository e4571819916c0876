/*
 * An abstract activity that adds nothing to the tab-hosting activity group.
 */
package com.dormerex.sdk.game.core;

public abstract class BaseActivity extends BaseActivityGroup {

}
