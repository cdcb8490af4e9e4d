/*
 * Lists a settings page's choices as single-choice rows and checks only the one at the selected
 * position; setItem moves the check and redraws, and -1 or any other position outside the list
 * checks none.
 */
package com.tutk.P2PMIRO;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * The choices of a settings page, the chosen one marked.
 */
public class AdvanceSetAdapter extends ArrayAdapter<String> {
	private int selected;

	public AdvanceSetAdapter(Context context, String[] items, int selected) {
		super(context, android.R.layout.simple_list_item_single_choice, items);
		this.selected = selected;
	}

	public void setItem(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
		view.setChecked(position == selected);
		return view;
	}
}
