/*
 * Shows one badge on a dialog-style background with no title bar. onCreate resolves the badge from
 * the launching intent, and fillData fills in its name, description and icon. Lookups go through
 * the shared data manager, by id or by name. When no badge is found, a toast is shown and the
 * screen finishes.
 */
package com.dormerex.sdk.game;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ImageManager;
import com.dormerex.util.StringUtil;

/**
 * Shows a single badge, chosen by the id extra or by the "id" or "name" query parameter of the
 * intent data URI. Tapping the icon closes the screen.
 */
public class TaplerBadgeDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Extra key that holds the badge id as a long. The badge list screen puts it when a grid cell
	 * is tapped.
	 */
	public static final String EXTRA_BADGE = "badge";
	private TextView mBadgeDesTextView;

	private TextView mBadgeNameView;
	private ImageView mBadgeIconView;
	/**
	 * Id used for the lookup. It stays at its default of 0 when the badge is looked up by name.
	 */
	private long mUserBadgeId;

	private void fillData(TaplerBadge taplerBadge) {
		ImageManager imageManager = ImageManager.getInstance();
		if (taplerBadge != null) {
			// A valid cache entry is loaded and set at once. Otherwise the image is fetched
			// remotely, and the default app drawable id is passed along with the view.
			if (imageManager.isImageCacheValid(taplerBadge.getIconUrl())) {
				mBadgeIconView.setImageBitmap(imageManager
						.loadBitmapFromUrl(taplerBadge.getIconUrl()));

			} else {
				imageManager.loadRemoteImageForImageView(taplerBadge.getIconUrl(),
						mBadgeIconView,
						findDrawableIdByName("dormerex_ic_default_app"));
			}

			mBadgeNameView.setText(taplerBadge.getTitle());
			mBadgeDesTextView.setText(taplerBadge.getDescription());

		} else {
			Toast.makeText(getBaseContext(),
					getText("dormerex_not_found_badge_msg"), 500).show();
			// A missing badge ends the screen right after the toast, and the views are never
			// filled.
			this.finish();
		}

	}

	private void initContentView() {

		mBadgeNameView = (TextView) findViewByName("badge_name");
		mBadgeIconView = (ImageView) findViewByName("badge_icon");
		mBadgeDesTextView = (TextView) findViewByName("badge_des");
		mBadgeIconView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		this.finish();

	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("dormerex_tapler_badge_detail");
		Window w = getWindow();
		w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));
		initContentView();

		Uri data = getIntent().getData();
		TaplerBadge taplerBadge = null;
		String badgeId = StringUtil.getQueryParameter(data, TaplerMessageParser.QUERY_KEY_ID);
		// A data URI takes priority, by its id or else its name. Without one, the id extra is used, and 0
		// when it is missing.
		if (data == null) {
			mUserBadgeId = getIntent().getLongExtra(EXTRA_BADGE, 0);
			taplerBadge = this.queryBadgeById(mUserBadgeId);
		} else if (badgeId != null) {
			// An id that is not numeric makes Long.parseLong throw NumberFormatException, and
			// nothing here catches it.
			mUserBadgeId = Long.parseLong(badgeId);
			taplerBadge = this.queryBadgeById(mUserBadgeId);
		} else {
			String badgeName = StringUtil.getQueryParameter(data, TaplerMessageParser.QUERY_KEY_NAME);
			taplerBadge = this.queryBadgeByName(badgeName);
		}
		fillData(taplerBadge);
	}

	private TaplerBadge queryBadgeById(long id) {
		TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();
		return taplerDataManager.queryBadgeById(id);
	}

	private TaplerBadge queryBadgeByName(String badgeName) {
		TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();
		return taplerDataManager.queryBadgeByName(badgeName);
	}
}
