/*
 * Final subclass that adds nothing to BasicAccountSynchronizer.
 */
package com.dormerex.sdk.game;

import com.dormerex.sdk.BasicAccountSynchronizer;

public final class AccountSynchronizer extends BasicAccountSynchronizer {

}
