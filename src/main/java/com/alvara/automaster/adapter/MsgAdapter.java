/*
 * Lists user messages, one row per UMsgEntity with the message text and posting time, colouring
 * the text by read state. Rows are inflated from layout_msg_list_item and recycled through a
 * ViewHolder kept in the view tag. setData appends, setData2 puts new entries on top, clearAll
 * empties and delItem removes one entry, each then calling notifyDataSetChanged so the list
 * redraws.
 */
package com.alvara.automaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvara.automaster.R;
import com.alvara.automaster.entity.UMsgEntity;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;

	// 数据
	public List<UMsgEntity> mListEntity = null;

	public MsgAdapter(Context context) {

		this.mContext = context;

		mListEntity = new ArrayList<UMsgEntity>();

		// The inflater comes from the system service, so any Context works here, not only an
		// Activity.
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

		if (mListEntity != null) {

			// For a position past the end nothing is bound and convertView is returned as it was
			// passed in.
			if (position < mListEntity.size()) {

				UMsgEntity entity = (UMsgEntity) this.getItem(position);

				if (convertView == null) {

					// 获得容器
					convertView = mInflater.inflate(
							R.layout.layout_msg_list_item, null);

					viewHolder = new ViewHolder();

					viewHolder.title = (TextView) convertView
							.findViewById(R.id.msg_item_txt_title);

					viewHolder.time = (TextView) convertView
							.findViewById(R.id.msg_item_txt_time);

					// 绑定Holder
					convertView.setTag(viewHolder);

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// 赋值
				if (entity.is_read.equals("1")) {

					// is_read "1" picks colour msg_r and any other value picks msg_n; the colour
					// is set on every bind so a recycled row does not keep the previous message's
					// colour. A null is_read throws NullPointerException.
					viewHolder.title.setTextColor(convertView.getContext()
							.getResources().getColor(R.color.msg_r));

					viewHolder.title.setText(entity.msg);

					viewHolder.time.setText(entity.posttime);

				} else {

					viewHolder.title.setTextColor(convertView.getContext()
							.getResources().getColor(R.color.msg_n));

					viewHolder.title.setText(entity.msg);

					viewHolder.time.setText(entity.posttime);

				}

			}
		}

		return convertView;

	}

	private class ViewHolder {

		public TextView title = null;
		public TextView time = null;

	}

	public void setData(List<UMsgEntity> list) {

		mListEntity.addAll(list);

		notifyDataSetChanged();

	}

	public void setData2(List<UMsgEntity> list) {

		// Each entry is inserted at index 0, so the batch lands on top in reverse order: adding
		// [a, b, c] to [x] gives [c, b, a, x].
		for (int i = 0; i < list.size(); i++) {

			UMsgEntity entity = new UMsgEntity();

			entity = list.get(i);

			mListEntity.add(0, entity);
		}

		notifyDataSetChanged();

	}

	/**
	 * 方法功能描述: 清空所有条目信息
	 **/
	public void clearAll() {

		mListEntity.clear();

		notifyDataSetChanged();

	}

	public void delItem(int index) {

		// remove(int) throws IndexOutOfBoundsException for an index outside the list.
		mListEntity.remove(index);

		notifyDataSetChanged();
	}

}
