package com.alvara.automaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvara.automaster.R;
import com.alvara.automaster.entity.BbsChildEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛列表2: 所选版块的子版块
 * 
 */
public class BbsList2Adapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;

	// 数据
	public List<BbsChildEntity> mListEntity = null;

	/**
	 * The context must be an Activity, as for BbsList1Adapter.
	 */
	public BbsList2Adapter(Context context) {

		this.mContext = context;

		mListEntity = new ArrayList<BbsChildEntity>();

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
		viewHolder.name.setText(mListEntity.get(position).name);

		return convertView;

	}

	private class ViewHolder {
		public TextView name = null;
	}

	/**
	 * Appends to the current entries; call clearAll first to replace.
	 */
	public void setData(List<BbsChildEntity> list) {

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

}
