/*
 * A search screen that keeps a per-type history of typed keywords and offers it in a drop-down.
 * The search type comes from the launching intent's extras. setupView picks the hint text and
 * creates a SearchedKeywordsManager that reads the stored keywords for that type. Pressing Enter,
 * tapping the button or choosing a drop-down item all end in search(String), which stores a new,
 * non-empty keyword and refreshes the drop-down. On resume the field is focused and the keyboard
 * and drop-down are shown; on pause the keyboard is hidden.
 */
package com.dormerex.sdk.game;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.dormerex.database.SearchDataManager;
import com.dormerex.model.SearchedKeyword;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.util.StringUtil;

import java.util.List;

public class AppSearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key holding the keyword type, which is compared against the SearchedKeyword
	 * type constants.
	 */
	public static final String KEY_SEARCH_TYPE = "searchtype";

	private int mType;
	private Button mSearchBtn;
	private AutoCompleteTextView mSearchContentView;
	private InputMethodManager mInputMethodManager;
	private SearchedKeywordsManager mSearchedKeywordsManager;
	private ArrayAdapter<String> mDropListAdapter;

	private final AdapterView.OnItemClickListener mOnDropDownItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String keyWords = mDropListAdapter.getItem(position);
			search(keyWords);
		}
	};

	/**
	 * Returning false lets the key event continue to the view's normal handling after the search
	 * runs.
	 */
	private final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Fires on both key down and key up. The second call finds the keyword already stored,
			// so insertNewKeyword returns false and nothing changes.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				onClick(mSearchBtn);
			}

			return false;
		}
	};

	private void hideSoftInput() {
		mInputMethodManager.hideSoftInputFromWindow(
				mSearchContentView.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		search();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_search");
		Bundle bundle = getIntent().getExtras();
		// With no extras there is no search type, so the activity closes without building its
		// views.
		if (bundle != null) {
			mType = bundle.getInt(KEY_SEARCH_TYPE);
			setupView(mType);
		} else {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// Enter is routed to the same path as tapping the search button.
		case KeyEvent.KEYCODE_ENTER:
			onClick(mSearchBtn);
			break;
		// The search key returns true here, so the default search handling does not run.
		case KeyEvent.KEYCODE_SEARCH:
			// consumed without further handling
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// The keyboard was shown with SHOW_FORCED in onPostResume, so it is hidden explicitly
		// before leaving.
		hideSoftInput();
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		// Posted with a short delay so that focus, the keyboard and the drop-down are requested
		// after the resume pass has run rather than during it.
		mSearchContentView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSearchContentView.requestFocus();

				mInputMethodManager.toggleSoftInput(
						InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);

				mSearchContentView.showDropDown();

			}
		}, 1);
		super.onPostResume();
	}

	private void search() {
		String keyWords = mSearchContentView.getText().toString();
		search(keyWords);
	}

	private void search(String keyWords) {
		// Empty text is ignored, and the adapter is told of a change only when a keyword was
		// actually added.
		if (!StringUtil.isEmpty(keyWords)
				&& mSearchedKeywordsManager.insertNewKeyword(keyWords)) {
			mDropListAdapter.notifyDataSetChanged();

		}
	}

	private void setupView(int type) {
		mSearchBtn = (Button) findViewByName("search_btn");
		mSearchContentView = (AutoCompleteTextView) findViewByName("search_content");

		// Any type other than the two named ones gets the remote-app hint.
		if (type == SearchedKeyword.KEYWORD_TYPE_TAPLER) {
			mSearchContentView.setHint(getText("dormerex_search_tapler"));
		} else if (type == SearchedKeyword.KEYWORD_TYPE_LOCAL_APP) {
			mSearchContentView.setHint(getText("dormerex_search_local_app"));
		} else {
			mSearchContentView.setHint(getText("dormerex_search_remote_app"));
		}

		mSearchedKeywordsManager = new SearchedKeywordsManager(mType);
		// The adapter is given the manager's own keyword list, so keywords added by
		// insertNewKeyword appear after notifyDataSetChanged.
		mDropListAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				mSearchedKeywordsManager.getKeywords());
		mSearchContentView.setAdapter(mDropListAdapter);
		mSearchContentView.setOnItemClickListener(mOnDropDownItemClickListener);
		mSearchBtn.setOnClickListener(this);

		// Keeping the drop-down always visible with a threshold of 0 shows the history even while
		// the field is empty.
		mSearchContentView.setDropDownAlwaysVisible(true);
		mSearchContentView.setThreshold(0);
		mSearchContentView.setOnKeyListener(mOnKeyListener);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Holds the keyword list read from SearchDataManager for one type, and adds to it only after a
	 * row is stored.
	 */
	private class SearchedKeywordsManager {

		private final SearchDataManager mDataManager;
		private final List<String> mKeywords;

		SearchedKeywordsManager(int type) {
			mDataManager = SearchDataManager.init(AppSearchActivity.this);
			mKeywords = mDataManager.getAllSearchedKeyword(type);
		}

		public List<String> getKeywords() {
			return mKeywords;
		}

		/**
		 * Returns true only for a non-empty keyword that is not already in the list and whose
		 * insert gives a non-null Uri. For example, entering "chess" twice stores it once, and the
		 * second call returns false. A null Uri leaves the list unchanged.
		 */
		public boolean insertNewKeyword(String keyword) {
			boolean success = false;

			if (StringUtil.isEmpty(keyword)) {
				success = false;
			} else {
				if (!mKeywords.contains(keyword)) {
					Uri uri = mDataManager.inseartSearchedKeyword(keyword,
							mType);
					if (uri != null) {
						mKeywords.add(keyword);
						success = true;
					}
				} else {
					success = false;
				}
			}

			return success;
		}
	}
}
