/*
 * Feeds a ListView with two-line rows built from AddCameraActivity.SearchResult entries, the UID
 * on the first line and the IP on the second. The list is held by reference, and setList swaps it
 * and redraws, so a fresh search replaces every row at once.
 */
package com.tutk.P2PMIRO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the LAN search: a hit's UID over its IP.
 */
public class AddDeviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AddCameraActivity.SearchResult> list;

	public AddDeviceAdapter(Context context, List<AddCameraActivity.SearchResult> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the held list and tells the view to redraw; an empty list leaves no rows.
	 */
	public void setList(List<AddCameraActivity.SearchResult> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).UID);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(list.get(position).IP);
		return convertView;
	}
}
