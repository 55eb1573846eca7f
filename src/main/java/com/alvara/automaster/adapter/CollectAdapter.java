package com.alvara.automaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvara.automaster.R;
import com.alvara.automaster.entity.CollectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的文章列表: 标题, 作者, 发布时间
 */
public class CollectAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	public List<CollectEntity> mListEntity = null;

	public CollectAdapter(Context context){
		mContext = context;
		mListEntity = new ArrayList<CollectEntity>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int count = 0;
		if(mListEntity != null){
			count = mListEntity.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(mListEntity != null && position < mListEntity.size()){
			obj = mListEntity.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mListEntity != null && position < mListEntity.size()){
			CollectEntity entity = (CollectEntity) this.getItem(position);

			ViewHolder viewHolder = null;
			if(convertView == null){
				// The forum thread row already holds title, author and time.
				convertView = mInflater.inflate(R.layout.layout_bbs_thread_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.bbs_thread_item_txt_title);
				viewHolder.author = (TextView) convertView.findViewById(R.id.bbs_thread_item_txt_name);
				viewHolder.time = (TextView) convertView.findViewById(R.id.bbs_thread_item_txt_time);
				// The views/replies count and the thread icon have no meaning here.
				((TextView) convertView.findViewById(R.id.bbs_thread_item_txt_info)).setText("");
				convertView.findViewById(R.id.bbs_thread_item_imgv).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(entity.title);
			viewHolder.author.setText(entity.author);
			viewHolder.time.setText(entity.posttime);
		}
		return convertView;
	}

	private class ViewHolder{
		public TextView title = null;
		public TextView author = null;
		public TextView time = null;
	}

	/**
	 * Appends to the end, so rows already shown keep their positions.
	 */
	public void setData(List<CollectEntity> list){
		mListEntity.addAll(list);
		notifyDataSetChanged();
	}

	public void clearAll(){
		mListEntity.clear();
		notifyDataSetChanged();
	}

}
