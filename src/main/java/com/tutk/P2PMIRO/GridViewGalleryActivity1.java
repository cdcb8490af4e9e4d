/*
 * Shows every file of the folder named by "images_path" as a three-column grid of 200-pixel-high
 * thumbnails, sorted by path. The extra must name an existing directory, since listFiles returns
 * null otherwise.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * The snapshots of the folder given as "images_path", in a grid.
 */
public class GridViewGalleryActivity1 extends Activity {
	private File[] images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = new File(getIntent().getStringExtra("images_path")).listFiles();
		Arrays.sort(images);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return images.length;
			}

			public Object getItem(int position) {
				return images[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = (ImageView) convertView;
				if (view == null) {
					view = new ImageView(GridViewGalleryActivity1.this);
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200));
					// Center crop fills the cell and cuts the image's edges to its shape.
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each side, so 1280 by 720 becomes 320 by 180; the file
				// is decoded again on every getView, with no cache.
				options.inSampleSize = 4;
				view.setImageBitmap(BitmapFactory.decodeFile(images[position].getPath(), options));
				return view;
			}
		});
		setContentView(grid);
	}
}
