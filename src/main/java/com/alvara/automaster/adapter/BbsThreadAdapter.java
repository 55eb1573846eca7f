/*
 * Shows forum threads in a list, one row per BbsThreadEntity with author, posting time, subject, a
 * view and reply count line and a marker icon. Rows are inflated from layout_bbs_thread_item once
 * and recycled through a ViewHolder kept in the view tag. setData appends entries and clearAll
 * empties them, each followed by notifyDataSetChanged so the list redraws.
 */
package com.alvara.automaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.automaster.R;
import com.alvara.automaster.entity.BbsThreadEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛帖子列表
 * 
 * 
 */
public class BbsThreadAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater = null;

	// 数据
	public List<BbsThreadEntity> mListEntity = null;

	// 当前选中Item
	private int selectItem = -1;

	public BbsThreadAdapter(Context context) {

		this.mContext = context;

		mListEntity = new ArrayList<BbsThreadEntity>();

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {

			// 获得容器
			convertView = mInflater.inflate(R.layout.layout_bbs_thread_item,
					null);

			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.bbs_thread_item_txt_name);

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.bbs_thread_item_txt_title);

			viewHolder.time = (TextView) convertView
					.findViewById(R.id.bbs_thread_item_txt_time);

			viewHolder.info = (TextView) convertView
					.findViewById(R.id.bbs_thread_item_txt_info);

			viewHolder.imgv = (ImageView) convertView
					.findViewById(R.id.bbs_thread_item_imgv);

			// 绑定Holder
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 赋值
		viewHolder.name.setText(mListEntity.get(position).author);
		viewHolder.time.setText(mListEntity.get(position).dateline);
		viewHolder.title.setText(mListEntity.get(position).subject);
		// Builds a line such as "120阅/8回" from views 120 and replies 8; both counts are
		// concatenated exactly as stored.
		viewHolder.info.setText(mListEntity.get(position).views + "阅/"
				+ mListEntity.get(position).replies + "回");

		// digest takes precedence over attachment: an entry with digest "1" and attachment "2"
		// gets bbs_thread_jing, attachment alone gets bbs_thread_tu, and both "0" gets no icon.
		// Any value other than "0" counts as set, and a null field throws NullPointerException.
		Bitmap bm = null;
		// 设置显示
		if (!mListEntity.get(position).digest.equals("0")) {
			bm = BitmapFactory
					.decodeResource(convertView.getResources(),
							R.drawable.bbs_thread_jing);
		} else if (!mListEntity.get(position).attachment.equals("0")) {
			bm = BitmapFactory
					.decodeResource(convertView.getResources(),
							R.drawable.bbs_thread_tu);
		} else {
			bm = null;
		}
		// Setting null on the plain branch is needed so a recycled row does not keep the icon of
		// the thread it showed before.
		viewHolder.imgv.setImageBitmap(bm);

		return convertView;

	}

	private class ViewHolder {

		public TextView title = null;
		public TextView info = null;
		public TextView time = null;
		public TextView name = null;

		public ImageView imgv = null;
	}

	public void setData(List<BbsThreadEntity> list) {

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
