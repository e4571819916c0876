/*
 * Adds nothing to BaseActivityGroup; MainActivityView shows it as the hot-games tab.
 */
package com.dormerex.sdk.game;

import com.dormerex.sdk.game.core.BaseActivityGroup;

public class HotGamesActivity
  extends BaseActivityGroup
{
}
