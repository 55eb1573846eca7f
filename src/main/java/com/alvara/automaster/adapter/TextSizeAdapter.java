package com.alvara.automaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体字号选择列表, 每行一个字号 (小/中/大)
 */
public class TextSizeAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<String> mList = null;

	public TextSizeAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<String>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's own dialog row, as AlertDialog uses for plain item lists.
			convertView = mInflater.inflate(android.R.layout.select_dialog_item, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position));
		return convertView;
	}

	/**
	 * Replaces the labels.
	 */
	public void setData(List<String> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}
}
