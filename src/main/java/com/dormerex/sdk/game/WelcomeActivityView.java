/*
 * Inflates the welcome panel by resource name and prepares the views that WelcomeActivity drives:
 * the user name, the temporary-name label, the later and never-ask buttons, and a powered-by line.
 * The powered-by line ends with a tappable link to the market page of the package named in
 * UrlSpanHandleService. fillData shows the user's nickname and whether the temporary-name label
 * applies.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.BaseActivity;

public class WelcomeActivityView extends BaseActivity {

    public TextView mPowerByTitle;
    public TextView mUserName;
    public Button mLaterBtn;
    public Button mNeverAskBtn;
    public TextView mTemporaryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("dormerex_welcome_panel");

        initContentView();
    }

    private void initContentView() {
        mPowerByTitle = (TextView) findViewByName("power_by_title");
        mUserName = (TextView) findViewByName("user_name");
        mNeverAskBtn = (Button) findViewByName("never_ask");
        mLaterBtn = (Button) findViewByName("later");
        mTemporaryName = (TextView) findViewByName("temporary_name");

        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        String powerByTitle = getText("dormerex_power_by_title").toString();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(String.format(powerByTitle, appName) + " ");
        // startIndex and endIndex bracket only the appended name, so only that part is linked; for
        // example, with a 20-character formatted title plus space and an 8-character name, the
        // span covers 20 to 28.
        int startIndex = stringBuilder.length();
        stringBuilder.append(getText("dormerex_app_name"));
        int endIndex = stringBuilder.length();
        URLSpan urlSpan = new URLSpan("market://details?id=" + UrlSpanHandleService.DORMEREX_CLIENT_PKGNAME);
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins the link, and text
        // inserted at its end does not.
        stringBuilder.setSpan(urlSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mPowerByTitle.setText(stringBuilder);
        mPowerByTitle.setLinkTextColor(getColor("dormerex_deep_dark"));
        // LinkMovementMethod is needed for the URLSpan to respond to taps.
        mPowerByTitle.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void fillData(TaplerOwner currentUser) {
        // A null user shows the n/a text and hides the temporary-name label; a user who has not
        // registered gets the label.
        if (currentUser != null) {
            mUserName.setText(currentUser.getNickName());

            if (currentUser.isRegisted()) {
                mTemporaryName.setVisibility(View.GONE);
            } else {
                mTemporaryName.setVisibility(View.VISIBLE);
            }

        } else {
            mUserName.setText(getText("dormerex_n_a"));
            mTemporaryName.setVisibility(View.GONE);
        }
    }

}
