/*
 * Backs a list of collected entries and shows only each entry's subject in a reused row. Callers
 * change the data through setData, setData2, clearAll and delItem, which each call
 * notifyDataSetChanged so the list redraws. setCollect does not notify.
 */
package com.alvara.automaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvara.automaster.R;
import com.alvara.automaster.entity.WaterfallEntity;

import java.util.ArrayList;
import java.util.List;

public class PicCollectAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Public, so other code can edit this list directly, and such edits do not notify the list
	 * view.
	 */
	public List<WaterfallEntity> mListEntity = null;
	
	public PicCollectAdapter(Context context){
		mContext = context;
		mListEntity = new ArrayList<WaterfallEntity>();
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
		// A position past the end of the list skips binding and returns convertView unchanged,
		// which may be null.
		if(mListEntity != null && position < mListEntity.size()){
			WaterfallEntity entity = (WaterfallEntity) this.getItem(position);
			
			ViewHolder viewHolder = null;
			// A new row is inflated only when no recycled view is supplied; a recycled row reuses
			// the TextView cached in its tag instead of calling findViewById again.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.layout_collect_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.collect_item_txt_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(entity.subject);
		}
		return convertView;
	}
	
	private class ViewHolder{
		public TextView title = null;
		
	}
	
	public void setData(List<WaterfallEntity> list){
		mListEntity.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * 插入头部: the batch goes on top in its own order.
	 * @param list
	 */
	public void setData2(List<WaterfallEntity> list){
		// Inserting each item at its own loop index keeps the batch order on top: adding [A, B] to
		// [X] gives [A, B, X].
		for(int i = 0; i < list.size(); i++){
			WaterfallEntity waterfallEntity = new WaterfallEntity();
			waterfallEntity = list.get(i);
			mListEntity.add(i, waterfallEntity);
		}
		notifyDataSetChanged();
	}
	
	public void clearAll(){
		mListEntity.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * List.remove(int) throws IndexOutOfBoundsException for a position outside 0 to size minus
	 * one.
	 */
	public void delItem(int position){
		mListEntity.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * No notifyDataSetChanged here; getView does not read is_collect, so the rows look the same
	 * either way.
	 */
	public void setCollect(String isCollect, int position){
		mListEntity.get(position).is_collect = isCollect;
	}

}
