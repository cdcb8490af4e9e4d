/*
 * Builds an AlertDialog listing titled items with optional left icons. addItem and clearItems keep
 * three lists in step, holding title, icon and action tag at the same index. createMenu wraps them
 * in an adapter, and a tap dismisses the dialog and passes the item's tag, not its position, to
 * the listener.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu dialog of titled items, each with an optional icon; a tap closes it and hands the item's
 * action tag to the listener.
 */
public class IconContextMenu {
	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private Activity parent;
	private List<String> titles = new ArrayList<String>();
	private List<Drawable> icons = new ArrayList<Drawable>();
	private List<Integer> actionTags = new ArrayList<Integer>();
	private IconContextMenuOnClickListener clickListener;

	public IconContextMenu(Activity parent, int menuId) {
		this.parent = parent;
	}

	/** An icon resource of -1 shows no icon. */
	public void addItem(Resources res, String title, int iconRes, int actionTag) {
		titles.add(title);
		// A null drawable leaves the row without an icon, since getView passes it straight to
		// setCompoundDrawablesWithIntrinsicBounds.
		icons.add(iconRes == -1 ? null : res.getDrawable(iconRes));
		actionTags.add(actionTag);
	}

	public void clearItems() {
		titles.clear();
		icons.clear();
		actionTags.clear();
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickListener = listener;
	}

	public Dialog createMenu(String menuTitle) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				TextView view = (TextView) super.getView(position, convertView, group);
				// The icon goes on the left only; the other sides are set to null, which also
				// clears an icon left on a recycled row.
				view.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
				return view;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		// An empty title leaves the dialog untitled.
		if (menuTitle.length() > 0)
			builder.setTitle(menuTitle);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Without a listener the tap still closes the menu.
				if (clickListener != null)
					clickListener.onClick(actionTags.get(which));
			}
		});
		return builder.create();
	}
}
