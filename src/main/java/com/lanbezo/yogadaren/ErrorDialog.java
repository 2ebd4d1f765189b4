package com.lanbezo.yogadaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** Says the video cannot be played; its button closes the player. */
public class ErrorDialog extends Dialog {
	public ErrorDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_error);
		findViewById(R.id.error_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				((Activity) context).finish();
			}
		});
	}
}
