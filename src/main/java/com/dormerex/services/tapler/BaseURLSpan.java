/*
 * Wraps URLSpan so a click can be routed to a UrlPerformer. If one is set, its performOnClick
 * receives the view and this span's URL; if none is set, URLSpan's default click handling runs.
 */
package com.dormerex.services.tapler;

import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

public class BaseURLSpan extends URLSpan {
    private UrlPerformer mUrlPerformer;

    public BaseURLSpan(String url) {
        super(url);
    }

    public BaseURLSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        if (mUrlPerformer != null) {
            mUrlPerformer.performOnClick(widget, getURL());
        } else {
            super.onClick(widget);
        }
    }

    public void setUrlPerformer(UrlPerformer urlPerformer) {
        mUrlPerformer = urlPerformer;
    }

}
