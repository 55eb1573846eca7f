/*
 * Shows news entries in a list using two row layouts chosen by each entity's show field: "0" uses
 * layout_news_list_item and any other value layout_news_list_item2. getViewTypeCount and
 * getItemViewType report these two types, so the list only recycles a row for an entity of the
 * same type, which lets getView cast the tag to the matching holder. Each row shows title, comment
 * count and a picture cached by picurl through soft references, with a placeholder and text
 * colours chosen by Constants.defaultNightEntity.night. setG1 flags the third entry to show the ad
 * area.
 */
package com.alvara.automaster.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.NewsEntity;
import com.alvara.automaster.entity.NewsGGEntity;
import com.alvara.automaster.entity.PicurlEntity;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater = null;

	// 数据
	public List<NewsEntity> mListEntity = null;
	public List<PicurlEntity> mListPic = null;

	// 广告
	public NewsGGEntity mGGEntity = null;

	public String mFid = null;

	// 图片文件
	private Map<String, SoftReference<Bitmap>> mBitmapLists = null;

	public NewsAdapter(Context context, String fid) {
		this.mFid = fid;
		this.mContext = context;

		mListEntity = new ArrayList<NewsEntity>();

		mListPic = new ArrayList<PicurlEntity>();

		// LayoutInflater.from accepts any Context, so an Activity is not required.
		mInflater = LayoutInflater.from(this.mContext);

		mBitmapLists = new HashMap<String, SoftReference<Bitmap>>();

	}

	@Override
	public int getCount() {

		return mListEntity.size();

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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mListEntity != null) {

			if (position < mListEntity.size()) {

				NewsEntity entity = (NewsEntity) this.getItem(position);

				ViewHolder viewHolder = null;

				ViewHolder2 viewHolder2 = null;

				if (convertView == null) {

					// The layout is picked by show, matching getItemViewType for this position:
					// "0" gives the first layout and holder, anything else the second.
					if (entity.show.equals("0")) {

						Log.e("show0", entity.show);

						// 获得容器
						convertView = mInflater.inflate(
								R.layout.layout_news_list_item, null);

						viewHolder = new ViewHolder();

						viewHolder.pict = (ImageView) convertView
								.findViewById(R.id.news_item_imgv_pict);

						viewHolder.imgv = (ImageView) convertView
								.findViewById(R.id.news_item_imgv_gg);

						viewHolder.title = (TextView) convertView
								.findViewById(R.id.news_item_txt_title);

						viewHolder.comment = (TextView) convertView
								.findViewById(R.id.news_item_txt_comment);

						viewHolder.gglayout = (RelativeLayout) convertView
								.findViewById(R.id.news_item_view_gg);

						// The id keeps the position the row was created for, even after the row is
						// recycled for other positions; here it is only read by log calls.
						convertView.setId(position);

						// 绑定Holder
						convertView.setTag(viewHolder);

					} else {

						Log.e("show1", entity.show);

						// 获得容器
						convertView = mInflater.inflate(
								R.layout.layout_news_list_item2, null);

						viewHolder2 = new ViewHolder2();

						viewHolder2.pict = (ImageView) convertView
								.findViewById(R.id.news_item_imgv_pict21);

						viewHolder2.imgv = (ImageView) convertView
								.findViewById(R.id.news_item_imgv_gg2);

						viewHolder2.title = (TextView) convertView
								.findViewById(R.id.news_item_txt_title2);

						viewHolder2.comment = (TextView) convertView
								.findViewById(R.id.news_item_txt_comment2);

						viewHolder2.gglayout = (RelativeLayout) convertView
								.findViewById(R.id.news_item_view_gg2);

						convertView.setId(position);

						// 绑定Holder
						convertView.setTag(viewHolder2);

					}

				} else {

					Log.e("convertView.getId()", convertView.getId() + "/"
							+ position);

					Log.e("convertView.getId()", "yes");

					// This cast holds because getItemViewType separates show "0" from other
					// values, so the recycled row was built with the holder type this entity
					// needs.
					if (entity.show.equals("0")) {
						viewHolder = (ViewHolder) convertView.getTag();
					} else {
						viewHolder2 = (ViewHolder2) convertView.getTag();
					}
				}

				if (entity.show.equals("0")) {

					Log.e("shibushi", convertView.getId() + "/" + position);

					// 赋值
					viewHolder.title.setText(entity.title + " " + entity.show);

					viewHolder.comment.setText(entity.comments);

					// 默认图片
					Bitmap bm2 = null;

					// 日间模式 / 夜间模式
					if (Constants.defaultNightEntity.night.equals("0")) {
						// Placeholder and text colours are reset on every bind so a recycled row
						// follows the current mode, "0" here and "1" below; with any other night
						// value neither branch runs, bm2 stays null and the text keeps its
						// previous colours.
						bm2 = BitmapFactory.decodeResource(
								convertView.getResources(),
								R.drawable.queshengtuxiao);

						viewHolder.pict.setImageBitmap(bm2);

						viewHolder.title.setTextColor(Color.parseColor("#444443"));
						viewHolder.comment.setTextColor(Color
								.parseColor("#7b6666"));

					} else if (Constants.defaultNightEntity.night.equals("1")) {
						bm2 = BitmapFactory.decodeResource(
								convertView.getResources(),
								R.drawable.queshengtuxiao_night);

						viewHolder.pict.setImageBitmap(bm2);

						viewHolder.title.setTextColor(Color.parseColor("#c0c0c0"));
						viewHolder.comment.setTextColor(Color
								.parseColor("#7b6666"));

					}

					// 查询加载图片
					SoftReference<Bitmap> sBm = mBitmapLists
							.get(entity.picurl);

					// 图片位图文件
					Bitmap bm = null;

					// 先从缓存取
					if (sBm != null) {
						// A soft reference may already have been cleared by the collector, so
						// get() can return null and the picture is then reloaded from file below.
						bm = sBm.get();
					}

					if (bm == null && !(StringUtils.isBlank(entity.picurl_loc))) {

						// Decoded within 800 by 800 and cached under picurl rather than the local
						// path, so entries that share a picurl share one bitmap.
						bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc,
								800, 800);

						// 缓存起来
						sBm = new SoftReference<Bitmap>(bm);

						// 加入图片集合
						mBitmapLists.put(entity.picurl, sBm);
					}

					// 绑定
					if (bm != null) {
						// The decoded picture wins; without one the placeholder chosen above is
						// shown, or nothing when bm2 is null.
						viewHolder.pict.setImageBitmap(bm);
					} else {
						viewHolder.pict.setImageBitmap(bm2);
					}

					// ggflag is set by setG1 on the third entry; the ad area is hidden explicitly
					// in the else branch so a recycled row does not keep showing it.
					if (entity.ggflag) {
						viewHolder.gglayout.setVisibility(View.VISIBLE);
						viewHolder.imgv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.e("xxxxxxxxxxxxxxx", "xxxxxxxxxxxxxx");

							}
						});
					} else {
						viewHolder.gglayout.setVisibility(View.GONE);
					}

				} else {

					// This branch repeats the show "0" binding on the second layout's holder, with
					// the same colours, cache lookup and ad handling.
					Log.e("shibushi", convertView.getId() + "/" + position);

					// 赋值
					viewHolder2.title
							.setText(entity.title + " " + entity.show);

					viewHolder2.comment.setText(entity.comments);

					// 默认图片
					Bitmap bm2 = null;

					// 日间模式 / 夜间模式
					if (Constants.defaultNightEntity.night.equals("0")) {
						bm2 = BitmapFactory.decodeResource(
								convertView.getResources(),
								R.drawable.queshengtuxiao);

						viewHolder2.pict.setImageBitmap(bm2);

						viewHolder2.title.setTextColor(Color
								.parseColor("#444443"));
						viewHolder2.comment.setTextColor(Color
								.parseColor("#7b6666"));

					} else if (Constants.defaultNightEntity.night.equals("1")) {
						bm2 = BitmapFactory.decodeResource(
								convertView.getResources(),
								R.drawable.queshengtuxiao_night);

						viewHolder2.pict.setImageBitmap(bm2);

						viewHolder2.title.setTextColor(Color
								.parseColor("#c0c0c0"));
						viewHolder2.comment.setTextColor(Color
								.parseColor("#7b6666"));

					}

					// 查询加载图片
					SoftReference<Bitmap> sBm = mBitmapLists
							.get(entity.picurl);

					// 图片位图文件
					Bitmap bm = null;

					// 先从缓存取
					if (sBm != null) {
						bm = sBm.get();
					}

					if (bm == null && !(StringUtils.isBlank(entity.picurl_loc))) {

						bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc,
								800, 800);

						// 缓存起来
						sBm = new SoftReference<Bitmap>(bm);

						// 加入图片集合
						mBitmapLists.put(entity.picurl, sBm);
					}

					// 绑定
					if (bm != null) {
						viewHolder2.pict.setImageBitmap(bm);
					} else {
						viewHolder2.pict.setImageBitmap(bm2);
					}

					if (entity.ggflag) {
						viewHolder2.gglayout.setVisibility(View.VISIBLE);
						viewHolder2.imgv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
					} else {
						viewHolder2.gglayout.setVisibility(View.GONE);
					}

				}

			}
		}

		return convertView;
	}

	/**
	 * Holder for layout_news_list_item, used when show is "0".
	 */
	private class ViewHolder {
		public ImageView pict = null;
		public ImageView imgv = null;
		public TextView title = null;
		public TextView comment = null;
		public RelativeLayout gglayout = null;
	}

	/**
	 * Same fields as ViewHolder but a separate class, so casting a tag from the other layout fails
	 * with ClassCastException.
	 */
	private class ViewHolder2 {
		public ImageView pict = null;
		public ImageView imgv = null;
		public TextView title = null;
		public TextView comment = null;
		public RelativeLayout gglayout = null;
	}

	public void setData(List<NewsEntity> list) {

		mListEntity.addAll(list);

		notifyDataSetChanged();

	}

	public void setData2(List<NewsEntity> list) {

		// Each entry is inserted at index 0, so the batch lands on top in reverse order: adding
		// [a, b, c] to [x] gives [c, b, a, x].
		for (int i = 0; i < list.size(); i++) {

			NewsEntity entity = new NewsEntity();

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

	public void setG1(NewsGGEntity entity) {
		mGGEntity = entity;

		// Index 2 is flagged and the list redrawn only when there are at least three entries; with
		// fewer, the ad entity is stored but no row is flagged, and a later setData does not flag
		// one.
		if (mListEntity.size() > 2) {
			mListEntity.get(2).ggflag = true;

			notifyDataSetChanged();
		}

	}

	@Override
	public int getViewTypeCount() {
		// Must cover the two values getItemViewType can return, 0 and 1.
		return 2;
	}

	/**
	 * The layout getView uses: 0 for show "0", 1 for any other value, so a recycled row always
	 * carries the holder its entity needs.
	 */
	@Override
	public int getItemViewType(int position) {
		return mListEntity.get(position).show.equals("0") ? 0 : 1;
	}

}
