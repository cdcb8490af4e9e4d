/*
 * Lists the file names in the folder named by "record_path", sorted as strings, one plain row
 * each; the extra must name an existing directory, since list returns null otherwise.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * The recordings of the folder given as "record_path", by name.
 */
public class RecordFileListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] names = new File(getIntent().getStringExtra("record_path")).list();
		Arrays.sort(names);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setContentView(list);
	}
}
