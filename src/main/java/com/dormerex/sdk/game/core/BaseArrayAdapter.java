/*
 * Gives list adapters the same name-based resource lookups as the activity group, resolving every
 * name against the adapter's context and package. The constructors pass straight through to
 * ArrayAdapter, and inflateListItem turns a layout name into a view for item rows.
 */
package com.dormerex.sdk.game.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dormerex.util.Log;

import java.util.List;

public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> implements
		ResourceFinder {

	private static final String TAG = BaseArrayAdapter.class.getSimpleName();

	public BaseArrayAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public BaseArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public BaseArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public BaseArrayAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	public BaseArrayAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
	}

	public BaseArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/**
	 * With a null root, the layout params on the layout's root element are dropped and the new
	 * view is not attached. Any failure, such as a missing layout, is printed and null is
	 * returned.
	 */
	public View inflateListItem(String layoutFile) {
		View rootView = null;
		try {
			rootView = LayoutInflater.from(getContext()).inflate(
					findLayoutIdByName(layoutFile), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * With a non-null root, the inflated layout is attached to it and the root itself is returned,
	 * not the item view; with null, this behaves like the single-argument version.
	 */
	public View inflateListItem(String layoutFile,ViewGroup root) {
		View rootView = null;
		try {
			rootView = LayoutInflater.from(getContext()).inflate(
					findLayoutIdByName(layoutFile), root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}


	/**
	 * getIdentifier yields 0 for an unknown name; -1 is returned only if the lookup throws. The
	 * other find methods below follow the same rule.
	 */
	public int findViewIdByName(String idName) {
		int id = -1;
		try {
			Context context = getContext();
			id = context.getResources().getIdentifier(idName, "id",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Component resource '" + idName
					+ "' not found,please be sure this component is in your layout file");
		}
		return id;
	}


	public int findStringIdByName(String stringName) {
		int strId = -1;
		try {
			Context context = getContext();
			strId = context.getResources().getIdentifier(stringName, "string",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "String resource '" + stringName
					+ "' not found,please be sure this string is in strings.xml file");
		}
		return strId;
	}


	public int findDrawableIdByName(String drawableName) {
		int drawableId = -1;
		try {
			Context context = getContext();
			drawableId = context.getResources().getIdentifier(drawableName,
					"drawable", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Drawable resource '" + drawableName
					+ "' not found,please be sure this drawable is in drawable file");
		}
		return drawableId;
	}


	public int findLayoutIdByName(String layoutName) {
		int layoutId = -1;
		try {
			Context context = getContext();
			layoutId = context.getResources().getIdentifier(layoutName, "layout",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Layout resource '" + layoutName
					+ ".xml' not found,please be sure it has been add to your layout folder!");
		}
		return layoutId;
	}


	public int findColorIdByName(String colorName) {
		int colorId = -1;
		try {
			Context context = getContext();
			colorId = context.getResources().getIdentifier(colorName, "color",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Color resource '" + colorName
					+ "' not found,please be sure it is exist !");
		}
		return colorId;
	}


	/**
	 * A name that resolves to no drawable makes getDrawable throw Resources.NotFoundException.
	 */
	public Drawable getDrawable(String drawableName) {
		return getContext().getResources().getDrawable(
				findDrawableIdByName(drawableName));
	}


	public String getString(String stringName) {
		return getContext().getResources().getString(
				findStringIdByName(stringName));
	}


	/**
	 * Unlike the activity group's version, Resources.getString does the formatting here, with the
	 * arguments passed through.
	 */
	public String getString(String stringName, Object... formatArgs) {
		return getContext().getResources().getString(
				findStringIdByName(stringName), formatArgs);
	}


	/**
	 * Returns styled text, keeping any markup spans the string resource holds.
	 */
	public CharSequence getText(String textName) {
		return getContext().getText(findStringIdByName(textName));
	}

	@Override
	public int getColor(String colorName) {
		return getContext().getResources().getColor(
				findColorIdByName(colorName));
	}
}
