/*
 * Feeds a list view with one row per BbsEntity, showing only its name and highlighting at most one
 * chosen row. Rows are inflated from layout_bbs_home_item and recycled through a ViewHolder kept
 * as the row's tag. setData appends entries, clearAll empties them and setSelectItem moves the
 * highlight, each then calling notifyDataSetChanged so the list redraws.
 */
package com.alvara.automaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvara.automaster.R;
import com.alvara.automaster.entity.BbsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛列表1
 * 
 */
public class BbsList1Adapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;

	// 数据
	public List<BbsEntity> mListEntity = null;

	// 当前选中Item
	private int selectItem = -1;

	public BbsList1Adapter(Context context) {

		this.mContext = context;

		mListEntity = new ArrayList<BbsEntity>();

		// The cast means the context passed in must be an Activity; any other Context throws
		// ClassCastException here.
		mInflater = ((Activity) mContext).getLayoutInflater();

	}

	@Override
	public int getCount() {

		int iRet = 0;

		if (mListEntity != null) {
			iRet = mListEntity.size();
		}

		return iRet;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;

		if (mListEntity != null) {

			// A position at or past the end yields null instead of throwing.
			if (position < mListEntity.size()) {
				obj = mListEntity.get(position);
			}

		}

		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, not anything taken from the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {

			// 获得容器
			convertView = mInflater.inflate(R.layout.layout_bbs_home_item,
					null);

			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.bbs_home_txt_name);

			// 绑定Holder
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 赋值
		if (position == selectItem) {
			// Both branches set the background because a recycled row may still carry the
			// highlight of the row it showed before; the initial -1 matches no position, so
			// nothing is highlighted until setSelectItem is called.
			convertView.setBackgroundResource(R.color.bbs_item_bg);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		viewHolder.name.setText(mListEntity.get(position).name);

		return convertView;

	}

	private class ViewHolder {
		public TextView name = null;
	}

	public void setData(List<BbsEntity> list) {

		// Appends rather than replaces, so call clearAll first to show a fresh list.
		mListEntity.addAll(list);

		notifyDataSetChanged();

	}

	/**
	 * 方法功能描述: 清空所有条目信息
	 **/
	public void clearAll() {

		mListEntity.clear();

		notifyDataSetChanged();

	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		notifyDataSetChanged();
	}

}
