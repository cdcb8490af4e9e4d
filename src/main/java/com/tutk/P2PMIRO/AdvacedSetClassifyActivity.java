/*
 * Shows a menu of seven setting rows: security code, video, Wi-Fi, event, recording mode, time and
 * device. Tapping a row opens AdvacedSetActivity with the row's index 0 to 6 under "from". The
 * same index is used as the request code.
 */
package com.tutk.P2PMIRO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

public class AdvacedSetClassifyActivity extends Activity {
	private TableRow passwordModeRow;
	private TableRow videoModeRow;
	private TableRow wifiModeRow;
	private TableRow eventModeRow;
	private TableRow recordModeRow;
	private TableRow timeModeRow;
	private TableRow deviceModeRow;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_params_classify);
		title = (TextView)findViewById(R.id.bm_title_text);
		title.setText(R.string.dialog_AdvancedSetting);
		passwordModeRow = GetTableRow(R.id.txtModifySecurityCodeRow);
		videoModeRow = GetTableRow(R.id.txtVideoRow);
		wifiModeRow = GetTableRow(R.id.txtWiFiRow);
		eventModeRow = GetTableRow(R.id.txtEventSettingRow);
		recordModeRow = GetTableRow(R.id.txtRecordingModeRow);
		timeModeRow = GetTableRow(R.id.txtTimeModeRow);
		deviceModeRow = GetTableRow(R.id.txtDeviceRow);

		// These indexes are the values AdvacedSetActivity receives. Renumbering a row changes
		// which setting screen it opens.
		passwordModeRow.setOnClickListener(new RowListener(0));
		videoModeRow.setOnClickListener(new RowListener(1));
		wifiModeRow.setOnClickListener(new RowListener(2));
		eventModeRow.setOnClickListener(new RowListener(3));
		recordModeRow.setOnClickListener(new RowListener(4));
		timeModeRow.setOnClickListener(new RowListener(5));
		deviceModeRow.setOnClickListener(new RowListener(6));
	}

	private TableRow GetTableRow(int id)
	{
		return (TableRow) findViewById(id);
	}

	/**
	 * One listener per row, holding that row's fixed index.
	 */
	private class RowListener implements View.OnClickListener
	{
		private int mIndex;

		public RowListener(int index)
		{
			this.mIndex = index;
		}

		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(AdvacedSetClassifyActivity.this, AdvacedSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("from", this.mIndex);
			intent.putExtras(bundle);
			// The index doubles as the request code, so a returned result identifies the row it
			// came from.
			AdvacedSetClassifyActivity.this.startActivityForResult(intent, this.mIndex);
		}
	}
}
