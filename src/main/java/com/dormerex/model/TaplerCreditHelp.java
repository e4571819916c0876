/*
 * Keeps one help text in two forms that stay in step: an HTML string and the styled text built
 * from it, so setting either one updates the other. Only the update time and the HTML string are
 * serialized, and readObject rebuilds the styled text after the default fields are read.
 */
package com.dormerex.model;

import android.text.Html;
import android.text.Spanned;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Tapler Credit Help
 * 
 */
public class TaplerCreditHelp implements Serializable {
    private static final long serialVersionUID = 1897456962840232672L;

    private long mUpdateTime;
    /**
     * Styled text is not serializable, so it is left out and rebuilt from mText when read back.
     */
    private transient CharSequence mContent;
    private String mText;

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mContent = Html.fromHtml(text);
        mText = text;
    }

    public void setContent(CharSequence content) {
        if (content instanceof Spanned) {
            mText = Html.toHtml((Spanned) content);
        } else {
            // Plain text has no markup to convert, so it is stored as is.
            mText = content.toString();
        }
        mContent = content;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A null HTML string leaves the content null.
        if (mText != null) {
            mContent = Html.fromHtml(mText);
        }
    }

    @Override
    public String toString() {
        return mContent.toString();
    }
}
