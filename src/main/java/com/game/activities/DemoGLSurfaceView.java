package com.game.activities;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

/**
 * The game's GL view. mwidth and mheight hold the screen size that DemoRenderer reads before its
 * first frame.
 */
public class DemoGLSurfaceView extends GLSurfaceView {

	public static int mwidth;
	public static int mheight;

	private final DemoRenderer mRenderer;

	public DemoGLSurfaceView(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mwidth = dm.widthPixels;
		mheight = dm.heightPixels;
		mRenderer = new DemoRenderer(context);
		setRenderer(mRenderer);
	}

	@Override
	public void onPause() {
		super.onPause();
		mRenderer.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mRenderer.onResume();
	}

	public void onDestroy() {
		mRenderer.onDestroy();
	}
}
