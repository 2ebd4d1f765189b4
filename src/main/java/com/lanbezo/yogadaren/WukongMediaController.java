/*
 * MediaController that carries a title line. The TextView is made once in the constructor and
 * added at the top each time the controller is anchored; setTitle only changes its text.
 */
package com.lanbezo.yogadaren;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

public class WukongMediaController extends MediaController {
	private TextView mTitleView;

	public WukongMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
		mTitleView = new TextView(context);
	}

	@Override
	public void setAnchorView(View view) {
		// MediaController rebuilds its content here, so the title goes back on top of it.
		super.setAnchorView(view);
		addView(mTitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void setTitle(String title) {
		// Works before or after anchoring, since the view exists from construction.
		mTitleView.setText(title);
	}
}
