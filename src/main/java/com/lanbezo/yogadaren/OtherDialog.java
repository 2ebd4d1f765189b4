/*
 * Shows the other apps as a plain list dialog, one row per AppDataItem with its showName and info.
 * A tap looks up the launch intent for the item's package. When the package manager gives none, it
 * opens the item's url instead, then starts the intent and closes the dialog.
 */
package com.lanbezo.yogadaren;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** Lists the other apps; choosing one starts it when installed, else opens its url. */
public class OtherDialog extends Dialog {
	public OtherDialog(final Context context, int theme, final ArrayList<MainActivity.AppDataItem> items) {
		super(context, theme);
		ArrayList<String> names = new ArrayList<String>();
		for (MainActivity.AppDataItem item : items) {
			// Two spaces separate name and info; a null field shows as the text "null".
			names.add(item.showName + "  " + item.info);
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows were built in the order of items, so the tapped position indexes the same
				// item.
				MainActivity.AppDataItem item = items.get(position);
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.pkg);
				// No launch intent means the package has no launchable activity on this device.
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
				}
				context.startActivity(intent);
				dismiss();
			}
		});
		setContentView(list);
	}
}
