/*
 * Callback that handles a click on a view that carries a URL.
 */
package com.dormerex.services.tapler;

import android.view.View;

public interface UrlPerformer {
    void performOnClick(View view, String url);
}
