/*
 * Shows a centered sort dialog listing the names passed in, using the same layout as the filter
 * dialog but titled with sort_title_text. After SortAdapter marks the tapped row, the listener
 * given to the constructor receives that row's zero-based index, and the dialog closes. The back
 * key is swallowed, so only the close button or a row tap ends it.
 */
package com.talridex.zerobuyphone.homepage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;

public class SortDialog extends Dialog implements OnClickListener {
	private Context context;
	private String[] dataArray;
	private ListView sortListView;
	/**
	 * Given at construction and called without a check on every row tap, so it must be non-null.
	 */
	OnSortDialogChangeListener listener;

	public SortDialog(Context context, int theme, String[] strings,
			SortDialog.OnSortDialogChangeListener onSortDialogChangeListener) {
		super(context, theme);
		listener = onSortDialogChangeListener;
		dataArray = strings;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_cloes_btn:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_page);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int width = metrics.widthPixels;
		// The metrics above require an Activity context. The dialog is 40 pixels narrower than the
		// screen, for example 1040 on a 1080-pixel screen.
		params.width = width - 40;
		window.setAttributes(params);
		Button btn = (Button) findViewById(R.id.title_cloes_btn);
		btn.setOnClickListener(this);
		TextView viewtext = (TextView) findViewById(R.id.title_text);
		viewtext.setText(R.string.sort_title_text);
		sortListView = (ListView) findViewById(R.id.sort_listview);
		final SortAdapter adapter = new SortAdapter(context, dataArray);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.changeStatus(position);
				// The selection is stored before the callback, so a SortDialog opened later
				// highlights this row.
				listener.SortDialogChange(position);
				dismiss();
			}
		});
	}

	public interface OnSortDialogChangeListener {
		public void SortDialogChange(int position);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back press so the dialog cannot be cancelled this way; held-key
		// repeats still go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
