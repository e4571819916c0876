/*
 * Declares three fixed choice modes, with no fields or behavior.
 */
package com.dormerex.sdk.game.adapter;

public enum ChoiceMode {
	BatchUninstall, TaskKiller, LocalApp,
}
