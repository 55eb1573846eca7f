/*
 * Shows entries as clickable rows with a subject, a price and an image scaled to the screen width,
 * and opens GuangGaoActivity with the tapped entry's name and URL. getView first picks a
 * placeholder picture and colours from Constants.defaultNightEntity.night. It then replaces the
 * placeholder with a bitmap decoded from the entry's local file and caches that bitmap through a
 * soft reference. A single click listener reads the row position from the ViewHolder tag and
 * stores it in mIndex, which setCollect later uses. clearBitmapResources recycles the cached
 * bitmaps and empties the caches.
 */
package com.alvara.automaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.WaterfallEntity;
import com.alvara.automaster.news.GuangGaoActivity;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.StringUtils;
import com.alvara.automaster.widget.ScaleImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我的传奇跳转的显示Adapter
 */
public class TreasureListViewAdapter extends BaseAdapter {

	private Context mContext;
	private int mScreenWidth = 0;
	/**
	 * Holds the position of the last clicked row. It stays -1 until a click, so setCollect must
	 * not run before one, because get(-1) throws.
	 */
	private int mIndex = -1;
	private List<WaterfallEntity> listEntity = null;
	private LayoutInflater mInflater = null;
	/**
	 * The cache is keyed by the entry's image field. Soft references let the garbage collector
	 * reclaim bitmaps under memory pressure; get() then returns null and getView decodes the file
	 * again.
	 */
	private Map<String, SoftReference<Bitmap>> mBitmapLists = null;
	private Map<String, SoftReference<Bitmap>> mCommentBitmapLists = null;
	private Bitmap mDefaultBm = null;
	
	public TreasureListViewAdapter(Context context, int screenW) {
		super();
		mContext = context;
		listEntity = new ArrayList<WaterfallEntity>();
		mScreenWidth = screenW;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmapLists = new HashMap<String, SoftReference<Bitmap>>();
		mCommentBitmapLists = new HashMap<String, SoftReference<Bitmap>>();
	}

	public int getCount() {
		int count = 0;
		if (listEntity != null){
			count = listEntity.size();
		}
		return count;

	}

	public Object getItem(int position) {
		Object obj = null;
		if (listEntity != null && position < listEntity.size()){
			obj = listEntity.get(position);
		}
		return obj;
	}

	/**
	 * 获取编号
	 * @return
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (listEntity != null && position < listEntity.size()) {
			final WaterfallEntity item = listEntity.get(position);
			ViewHolder holder = null;
			/* 如果当前view不存在，则创建 */
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_treasure_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);// 放到tag中
				holder.position = position;
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.treasure_list);
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.treasure_img);
				holder.textName = (TextView) convertView.findViewById(R.id.treasure_lesson_name);
				holder.price = (TextView) convertView.findViewById(R.id.treasure_lesson_price);
				holder.content = (LinearLayout) convertView.findViewById(R.id.treasure_item_layout_content);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row can show a different position, so the holder is updated here for
				// the click listener to read.
				holder.position = position;
			}

			//文本
			holder.textName.setText(item.subject);
			holder.price.setText("¥ " + item.price);
			
			//根据图片比例设置图片大小
			int imageWidth = mScreenWidth;
			//图片默认宽高比为800:600
			int w = Integer.parseInt(item.image_size_w);
			int h = Integer.parseInt(item.image_size_h);
			
			// A zero in either dimension falls back to the 800:600 ratio, which also keeps the
			// division below from dividing by zero.
			if(h == 0 || w == 0){
				w = 800;
				h = 600;
			}
			// This is integer division: with a screen width of 720 and an 800 x 600 image, the
			// height is 720 * 600 / 800 = 540.
			int imageHeight = imageWidth * h / w;
			
			holder.imageView.setImageWidth(imageWidth);
			holder.imageView.setImageHeight(imageHeight);
			
			Bitmap loadedBitmap = null;
			// Only "0" (day) and "1" (night) are handled. Any other value leaves loadedBitmap null
			// and keeps the colours a recycled row already had.
			if(Constants.defaultNightEntity.night.equals("0")){
				loadedBitmap = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.queshengtuxiao);
				holder.imageView.setImageBitmap(loadedBitmap);
				holder.content.setBackgroundResource(R.color.white);
				holder.textName.setTextColor(Color.parseColor("#808080"));
			}else if(Constants.defaultNightEntity.night.equals("1")){
				loadedBitmap = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.queshengtuxiao_night);
				holder.imageView.setImageBitmap(loadedBitmap);
				holder.content.setBackgroundResource(R.color.sheyingitembg);
				holder.textName.setTextColor(Color.parseColor("#c0c0c0"));
			}
			
			// 读取图片
			SoftReference<Bitmap> softBm = mBitmapLists.get(item.image);
			Bitmap bm = null;
			if (softBm != null){
				bm =softBm.get();
			}
			// A blank local path skips decoding, so the row keeps the placeholder.
			if (bm == null && StringUtils.isBlank(item.image_Loc) == false){
				//使用本地路径加载图片
				bm = FileUtils.scaleBitmapFromFile(item.image_Loc, 800, 800);
				SoftReference<Bitmap> softBm1 = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(item.image, softBm1);// 缓存
			}
			if (bm != null){
				holder.imageView.setImageBitmap(bm);
			}else{
				holder.imageView.setImageBitmap(loadedBitmap);
			}
			// Every row shares one listener instance; the holder in the row's tag tells it which
			// entry was tapped.
			convertView.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}

	class ViewHolder {
		public int position = -1;
		public RelativeLayout layout;
		public ScaleImageView imageView;
		public TextView textName, price;
		public LinearLayout content;
	}

	/**
	 * Recycled bitmaps cannot be drawn, so call this only after the rows have stopped displaying
	 * them.
	 */
	public void clearBitmapResources() {
		if (mBitmapLists != null) {
			Iterator<String> iter = mBitmapLists.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				SoftReference<Bitmap> softBm = mBitmapLists.get(key);
				if (softBm != null) {
					Bitmap bm = softBm.get();
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();// 释放掉
					}
				}
			}
			mBitmapLists.clear();
		}
		
		if (mCommentBitmapLists != null) {
			Iterator<String> iter = mCommentBitmapLists.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				SoftReference<Bitmap> softBm = mBitmapLists.get(key);
				if (softBm != null) {
					Bitmap bm = softBm.get();
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();// 释放掉
					}
				}
			}
			mCommentBitmapLists.clear();
		}
		
		if(mDefaultBm != null && !mDefaultBm.isRecycled()){
			mDefaultBm.recycle();
			// Set to null so that a second call does not touch the recycled bitmap.
			mDefaultBm = null;
		}
	}

	public void setData(List<WaterfallEntity> list) {
		// Keeps the caller's list object itself, so a later addData or clear changes that same
		// list.
		listEntity = list;
		notifyDataSetChanged();
	}

	public void addData(List<WaterfallEntity> list) {
		listEntity.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clear() {
		listEntity.clear();
		notifyDataSetChanged();
	}

	public void setCollect(String isCollect) {
		// There is no notifyDataSetChanged here; the change is stored in the entry clicked most
		// recently.
		listEntity.get(mIndex).is_collect = isCollect;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			ViewHolder holder = (ViewHolder) clickedView.getTag();
			int position = holder.position;
			
			mIndex = position;
			
			WaterfallEntity waterfallEntity = listEntity.get(position);
			// Calls size() on imagesArray, so a tapped entry needs a non-null imagesArray.
			Log.e("tva", waterfallEntity.imagesArray.size() + " url" + waterfallEntity.url);
			
			Intent i = new Intent();
			i.setClass(mContext, GuangGaoActivity.class);
			i.putExtra("gg_name", waterfallEntity.subject);
			i.putExtra("gg_url", waterfallEntity.url);
			// An empty id is passed, and the activity is identified only by its name and URL.
			i.putExtra("gg_id", "");
			
			mContext.startActivity(i);
		}
	};

}
