/*
 * Adapter that builds each list row from one layout, putting a single string value from its row
 * map into one TextView. Only the first key in from and the first view id in to are used. A
 * nonzero rowHeight fixes the height of every row.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionSimpleAdapter extends SimpleAdapter{

	private Context context;
	private ArrayList<HashMap<String, String>> versionStr;
	private int resource;
	private int to;
	private String from;
	private LayoutInflater inflater;
	private int rowHeight;

	public VersionSimpleAdapter(Context context, List<? extends Map<String, ?>> list, int resource, 
			String[] from, int[] to, int rowHeight) {
		
		super(context, list, resource, from, to);
		this.context=context;
		this.versionStr=(ArrayList<HashMap<String, String>>)list;
		this.resource=resource;
		// Only from[0] and to[0] are kept, so a row shows one field, and any further keys or ids
		// passed to the superclass are ignored here.
		this.from=from[0];
		this.to=to[0];
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.rowHeight=rowHeight;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated for every call; convertView is not reused.
		View view=inflater.inflate(resource, null);
		
		TextView textView=(TextView) view.findViewById(to);
		textView.setText(versionStr.get(position).get(from));
		
		// A rowHeight of 0 leaves the height given by the inflated layout; any other value sets
		// that height with the row width matching the parent.
		if (rowHeight != 0) {
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		}
		
		return view;
	}

}
