package com.dormerex.sdk.game.core;

/**
 * Define the basic control logic for need pause-resume functionality views.<br>
 * eg: when the network is unavailable, a view shall pause the network
 * interaction, maybe update the indicating UI
 *
 */

public interface Pausable {
    /**
     * check state
     *
     * @return true if is paused, else resumed
     */
    public boolean isPaused();

}
