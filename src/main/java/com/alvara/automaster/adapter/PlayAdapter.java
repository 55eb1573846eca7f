/*
 * Supplies the rows of a news list, picking one of three row layouts per entry from its show
 * field: "0", "1" or anything else. setData and setData2 add entries, and setG1 stores an ad in
 * mGGEntity and marks one entry with ggflag and ggindex. getView then fills each row with text,
 * theme colours and pictures, plus an ad block for marked entries. Pictures are decoded from local
 * files and kept in a soft-reference cache keyed by their remote URL; missing ones fall back to a
 * themed placeholder. Ads must be attached after entries exist, because setG1 ignores the ad
 * entirely while the entry list is empty.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.NewsEntity;
import com.alvara.automaster.entity.NewsGGEntity;
import com.alvara.automaster.entity.PicurlEntity;
import com.alvara.automaster.news.GuangGaoActivity;
import com.alvara.automaster.utils.DisplayUtil;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reuses row views through per-type holders stored as view tags, so findViewById runs once per
 * inflated row.
 */
public class PlayAdapter extends BaseAdapter {
	/**
	 * Ads in the order setG1 appended them; an entry's ggindex is read as an index into this list,
	 * both when binding and when the ad is clicked.
	 */
	public List<NewsGGEntity> mGGEntity = null;
	private LayoutInflater mInflater = null;
	/**
	 * Backing rows: getCount is its size, setData appends to it, setData2 inserts at its head.
	 */
	public List<NewsEntity> mListEntity = null;
	public List<PicurlEntity> mListPic = null;
	public String mFid = null;
	/**
	 * Bitmap cache keyed by remote URL (picurl, picurl2, picurl3 or an ad's src), while the pixels
	 * come from the matching local path. Soft references let the collector reclaim bitmaps under
	 * memory pressure; a cleared reference makes getView decode the file again.
	 */
	private Map<String, SoftReference<Bitmap>> mBitmapLists = null;
	/**
	 * Used for dip-to-pixel conversion and to start the ad screen; the intent carries
	 * FLAG_ACTIVITY_NEW_TASK, so a non-Activity context also works.
	 */
	private Context mContext;

	/**
	 * All lists and the cache are created empty here, so getCount and setG1 work before any data
	 * arrives.
	 */
	public PlayAdapter(Context context, String fid) {
		mFid = fid;
		mContext = context;
		mGGEntity = new ArrayList<NewsGGEntity>();
		mListEntity = new ArrayList<NewsEntity>();
		mListPic = new ArrayList<PicurlEntity>();
		mInflater = LayoutInflater.from(context);
		mBitmapLists = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Views of layout_news_list_item (show "0"); it alone has newslayout, because only this row
	 * type gets a themed background.
	 */
	class Holder1 {
		public ImageView pict = null;
		public ImageView imgv = null;
		public TextView title = null;
		public TextView text = null;
		public TextView comment = null;
		public RelativeLayout gglayout = null;
		public LinearLayout newslayout = null;
		public LinearLayout ggall = null;
		public TextView ggtitle = null;
		public TextView ggtext = null;
	}

	/**
	 * Views of layout_news_list_item2 (show "1"), with three picture slots side by side.
	 */
	class Holder2 {
		public TextView title = null;
		public TextView comment = null;
		public TextView text = null;
		public ImageView pict = null;
		public ImageView pict2 = null;
		public ImageView pict3 = null;
		public ImageView imgv = null;
		public RelativeLayout gglayout = null;
		public LinearLayout ggall = null;
		public TextView ggtitle = null;
		public TextView ggtext = null;
	}

	/**
	 * Views of layout_news_list_item3 (every other show value), with one wide picture.
	 */
	class Holder3 {
		public TextView title = null;
		public TextView comment = null;
		public ImageView pict = null;
		public TextView text = null;
		public ImageView imgv = null;
		public RelativeLayout gglayout = null;
		public LinearLayout ggall = null;
		public TextView ggtitle = null;
		public TextView ggtext = null;
	}

	@Override
	public int getCount() {
		// Counts news entries only; an ad adds no row of its own but is drawn inside the row it is
		// attached to.
		return mListEntity.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when position is at or past the end.
		Object obj = null;
		if (mListEntity != null && position < mListEntity.size())
			obj = mListEntity.get(position);
		return obj;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps "0" to 0, "1" to 1 and anything else, such as "2" or "", to 2. getView tests show
		// again with the same mapping, so the holder it fills always matches this type.
		return mListEntity.get(position).show.equals("0") ? 0 : ((mListEntity
				.get(position).show.equals("1")) ? 1 : 2);
	}

	@Override
	public int getViewTypeCount() {
		// Three types make ListView keep a separate recycle pool per layout, so a convertView
		// handed back always carries the holder class its type expects.
		return 3;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts for existing rows whenever setData2 inserts at the
		// head.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Binds one row in two phases: obtain a holder (inflate and look up views, or take the tag
		// of a recycled view), then set every visible property. Every property is set on every
		// call because a recycled view still shows the previous row's text, colours, pictures and
		// ad state.
		int type = getItemViewType(position);
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;
		final NewsEntity entity = (NewsEntity) getItem(position);
		System.out.println("getView " + position + " " + convertView
				+ " type = " + type);
		// setId(position) records the position at creation; later code only logs it, since
		// recycled rows keep the old id.
		if (convertView == null) {
			switch (type) {
			case 0:
				Log.e("show0", entity.show);
				convertView = mInflater.inflate(
						R.layout.layout_news_list_item, null);
				holder1 = new Holder1();
				holder1.pict = (ImageView) convertView
						.findViewById(R.id.news_item_imgv_pict);
				holder1.imgv = (ImageView) convertView
						.findViewById(R.id.news_item_imgv_gg);
				holder1.title = (TextView) convertView
						.findViewById(R.id.news_item_txt_title);
				holder1.text = (TextView) convertView
						.findViewById(R.id.news_item_txt_text);
				holder1.comment = (TextView) convertView
						.findViewById(R.id.news_item_txt_comment);
				holder1.gglayout = (RelativeLayout) convertView
						.findViewById(R.id.news_item_view_gg);
				holder1.newslayout = (LinearLayout) convertView
						.findViewById(R.id.news_item_view_news);
				holder1.ggall = (LinearLayout) convertView
						.findViewById(R.id.news_item_view_gg_all);
				holder1.ggtitle = (TextView) convertView
						.findViewById(R.id.news_item_txt_title_gg);
				holder1.ggtext = (TextView) convertView
						.findViewById(R.id.news_item_txt_text_gg);
				convertView.setId(position);
				convertView.setTag(holder1);
				break;
			case 1:
				Log.e("show1", entity.show);
				convertView = mInflater.inflate(
						R.layout.layout_news_list_item2, null);
				holder2 = new Holder2();
				holder2.title = (TextView) convertView
						.findViewById(R.id.news_item_txt_title2);
				holder2.comment = (TextView) convertView
						.findViewById(R.id.news_item_txt_comment2);
				holder2.text = (TextView) convertView
						.findViewById(R.id.news_item_txt_text2);
				holder2.pict = (ImageView) convertView
						.findViewById(R.id.news_item_imgv_pict21);
				holder2.pict2 = (ImageView) convertView
						.findViewById(R.id.news_item_imgv_pict22);
				holder2.pict3 = (ImageView) convertView
						.findViewById(R.id.news_item_imgv_pict23);
				holder2.imgv = (ImageView) convertView
						.findViewById(R.id.news_item_imgv_gg2);
				holder2.gglayout = (RelativeLayout) convertView
						.findViewById(R.id.news_item_view_gg2);
				holder2.ggall = (LinearLayout) convertView
						.findViewById(R.id.news_item_view_gg2_all);
				holder2.ggtitle = (TextView) convertView
						.findViewById(R.id.news_item_txt_title_gg2);
				holder2.ggtext = (TextView) convertView
						.findViewById(R.id.news_item_txt_text_gg2);
				convertView.setId(position);
				convertView.setTag(holder2);
				break;
			case 2:
				Log.e("show1", entity.show);
				convertView = mInflater.inflate(
						R.layout.layout_news_list_item3, null);
				holder3 = new Holder3();
				holder3.title = (TextView) convertView
						.findViewById(R.id.news_item_txt_title3);
				holder3.comment = (TextView) convertView
						.findViewById(R.id.news_item_txt_comment3);
				holder3.text = (TextView) convertView
						.findViewById(R.id.news_item_txt_text3);
				holder3.pict = (ImageView) convertView
						.findViewById(R.id.news_item_imgv_pict3);
				holder3.imgv = (ImageView) convertView
						.findViewById(R.id.news_item_imgv_gg3);
				holder3.gglayout = (RelativeLayout) convertView
						.findViewById(R.id.news_item_view_gg3);
				holder3.ggall = (LinearLayout) convertView
						.findViewById(R.id.news_item_view_gg3_all);
				holder3.ggtitle = (TextView) convertView
						.findViewById(R.id.news_item_txt_title_gg3);
				holder3.ggtext = (TextView) convertView
						.findViewById(R.id.news_item_txt_text_gg3);
				convertView.setId(position);
				convertView.setTag(holder3);
				break;
			}
		} else {
			// getItemViewType returns only 0, 1 or 2, so the default case is never reached.
			Log.e("convertView.getId()", convertView.getId() + "/" + position);
			switch (type) {
			case 0:
				holder1 = (Holder1) convertView.getTag();
				break;
			case 1:
				holder2 = (Holder2) convertView.getTag();
				break;
			case 2:
				holder3 = (Holder3) convertView.getTag();
				break;
			default:
				holder1 = (Holder1) convertView.getTag();
				break;
			}
		}

		Log.e("shibushi", convertView.getId() + "/" + position);
		// bm2 becomes the placeholder for the current theme and is the fallback for every missing
		// picture and ad logo. If night is neither "0" nor "1", it stays null and a missing
		// picture is cleared to no image.
		Bitmap bm2 = null;
		if (entity.show.equals("0")) {
			holder1.title.setText(entity.title);
			holder1.comment.setText(entity.views + "浏览   ");
			// Ad image box: screen width minus 20dp, height two fifths of that with integer
			// division. At 1080 px and density 3: 1080 - 60 = 1020, and 1020 / 5 * 2 = 408.
			int width2 = Constants.width - DisplayUtil.dip2px(mContext, 20.0F);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width2, width2 / 5 * 2);
			holder1.imgv.setLayoutParams(layoutParams);
			// Colours and backgrounds are reapplied on each bind because a recycled row keeps
			// whatever theme the previous row had.
			if (Constants.defaultNightEntity.night.equals("0")) {
				bm2 = BitmapFactory.decodeResource(convertView.getResources(),
						R.drawable.queshengtuxiao);
				holder1.pict.setImageBitmap(bm2);
				holder1.title.setTextColor(Color.parseColor("#2e2e2e"));
				holder1.ggtitle.setTextColor(Color.parseColor("#2e2e2e"));
				holder1.comment.setTextColor(Color.parseColor("#7b6666"));
				holder1.ggall.setBackgroundColor(Color.parseColor("#ffffff"));
				holder1.newslayout.setBackgroundResource(R.drawable.mm_listitem);
			} else if (Constants.defaultNightEntity.night.equals("1")) {
				bm2 = BitmapFactory.decodeResource(convertView.getResources(),
						R.drawable.queshengtuxiao_night);
				holder1.pict.setImageBitmap(bm2);
				holder1.title.setTextColor(Color.parseColor("#d7d7d7"));
				holder1.ggtitle.setTextColor(Color.parseColor("#d7d7d7"));
				holder1.comment.setTextColor(Color.parseColor("#7b6666"));
				holder1.ggall.setBackgroundColor(Color.parseColor("#1d1a1a"));
				holder1.newslayout
						.setBackgroundResource(R.drawable.mm_listitem_night);
			}
			// 图标
			SoftReference<Bitmap> softBm = mBitmapLists.get(entity.picurl);
			Bitmap bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc,
						800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl, softBm);
			}
			if (bm != null)
				holder1.pict.setImageBitmap(bm);
			else {
				holder1.pict.setImageBitmap(bm2);
			}

			// 广告标题和说明
			if (entity.ggflag) {
				if (mGGEntity.size() > entity.ggindex) {
					holder1.ggtitle.setText(mGGEntity.get(entity.ggindex).name);
					holder1.ggtext
							.setText(mGGEntity.get(entity.ggindex).summary);
					// 广告logo
					Log.e("QQQQQQQQQQQQQQ", entity.ggindex + " LOC:"
							+ mGGEntity.get(entity.ggindex).src_loc + " SRC:"
							+ mGGEntity.get(entity.ggindex).src);
					// The ad logo uses the same cache pattern, keyed by the ad's src and loaded
					// from src_loc.
					softBm = mBitmapLists.get(mGGEntity.get(entity.ggindex).src);
					Bitmap bmgg = null;
					if (softBm != null) {
						bmgg = softBm.get();
						Log.e("QQQQQQQQQQQQQQ", "1");
					}
					if (bmgg == null
							&& !StringUtils.isBlank(mGGEntity
									.get(entity.ggindex).src_loc)) {
						bmgg = FileUtils.scaleBitmapFromFile(
								mGGEntity.get(entity.ggindex).src_loc,
								800, 800);
						softBm = new SoftReference<Bitmap>(bmgg);
						mBitmapLists
								.put(mGGEntity.get(entity.ggindex).src, softBm);
						Log.e("QQQQQQQQQQQQQQ",
								"2:" + mGGEntity.get(entity.ggindex).src_loc);
					}
					if (bmgg != null) {
						Log.e("QQQQQQQQQQQQQQ", "3");
						holder1.imgv.setImageBitmap(bmgg);
					} else {
						Log.e("QQQQQQQQQQQQQQ", "4");
						holder1.imgv.setImageBitmap(bm2);
					}
					holder1.ggall.setVisibility(View.VISIBLE);
					// The listener is replaced on every bind, so it captures the current entity.
					// Name, url and aid are read from mGGEntity when the click happens, not when
					// the row was bound.
					holder1.imgv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(mContext, GuangGaoActivity.class);
							i.putExtra("gg_name",
									mGGEntity.get(entity.ggindex).name);
							i.putExtra("gg_url",
									mGGEntity.get(entity.ggindex).url);
							i.putExtra("gg_id",
									mGGEntity.get(entity.ggindex).aid);
							// Required when the context passed to the constructor is not an
							// Activity.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(i);
						}

					});
				} else {
					holder1.ggall.setVisibility(View.GONE);
				}
			} else {
				holder1.ggall.setVisibility(View.GONE);
			}
		} else if (entity.show.equals("1")) {
			holder2.title.setText(entity.title);
			holder2.text.setText(entity.summary);
			// Three thumbnails share screen width minus 30dp, each scaled to 85:60. At 1080 px and
			// density 3: (1080 - 90) / 3 = 330, then 330 / 85 * 60 = 232.9, truncated to 232.
			int width = (Constants.width - DisplayUtil.dip2px(mContext, 30.0F)) / 3;
			int h = (int) (width / 85.0f * 60.0f);
			Log.e("wwwwww", width + "/" + h + "   "
					+ DisplayUtil.dip2px(mContext, 85.0F) + "/"
					+ DisplayUtil.dip2px(mContext, 66.0F));
			holder2.pict.setLayoutParams(new LinearLayout.LayoutParams(width, h));
			holder2.pict2
					.setLayoutParams(new LinearLayout.LayoutParams(width, h));
			holder2.pict3
					.setLayoutParams(new LinearLayout.LayoutParams(width, h));
			int width2 = Constants.width - DisplayUtil.dip2px(mContext, 20.0F);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width2, width2 / 5 * 2);
			holder2.imgv.setLayoutParams(layoutParams);

			// Rows of types 1 and 2 show the comments text; type 0 shows views followed by a fixed
			// suffix.
			holder2.comment.setText(entity.comments);
			if (Constants.defaultNightEntity.night.equals("0")) {
				bm2 = BitmapFactory.decodeResource(convertView.getResources(),
						R.drawable.queshengtuxiao);
				holder2.pict.setImageBitmap(bm2);
				holder2.pict2.setImageBitmap(bm2);
				holder2.pict3.setImageBitmap(bm2);
				holder2.title.setTextColor(Color.parseColor("#2e2e2e"));
				holder2.ggtitle.setTextColor(Color.parseColor("#2e2e2e"));
				holder2.comment.setTextColor(Color.parseColor("#7b6666"));
				holder2.ggall.setBackgroundColor(Color.parseColor("#ffffff"));
			} else if (Constants.defaultNightEntity.night.equals("1")) {
				bm2 = BitmapFactory.decodeResource(convertView.getResources(),
						R.drawable.queshengtuxiao_night);
				holder2.pict.setImageBitmap(bm2);
				holder2.pict2.setImageBitmap(bm2);
				holder2.pict3.setImageBitmap(bm2);
				holder2.title.setTextColor(Color.parseColor("#d7d7d7"));
				holder2.ggtitle.setTextColor(Color.parseColor("#d7d7d7"));
				holder2.comment.setTextColor(Color.parseColor("#7b6666"));
				holder2.ggall.setBackgroundColor(Color.parseColor("#1d1a1a"));
			}
			// 图标
			SoftReference<Bitmap> softBm = mBitmapLists.get(entity.picurl);
			Bitmap bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc,
						800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl, softBm);
			}
			if (bm != null)
				holder2.pict.setImageBitmap(bm);
			else {
				holder2.pict.setImageBitmap(bm2);
			}
			// The second and third thumbnails repeat the cache pattern with picurl2/picurl_loc2
			// and picurl3/picurl_loc3. Each slot falls back to the placeholder on its own.
			softBm = mBitmapLists.get(entity.picurl2);
			bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc2)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc2,
						800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl2, softBm);
			}
			if (bm != null)
				holder2.pict2.setImageBitmap(bm);
			else {
				holder2.pict2.setImageBitmap(bm2);
			}
			softBm = mBitmapLists.get(entity.picurl3);
			bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc3)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc3,
						800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl3, softBm);
			}
			if (bm != null)
				holder2.pict3.setImageBitmap(bm);
			else {
				holder2.pict3.setImageBitmap(bm2);
			}
			// 广告标题和说明
			if (entity.ggflag) {
				if (mGGEntity.size() > entity.ggindex) {
					holder2.ggtitle.setText(mGGEntity.get(entity.ggindex).name);
					holder2.ggtext
							.setText(mGGEntity.get(entity.ggindex).summary);
					// 广告logo
					softBm = mBitmapLists.get(mGGEntity.get(entity.ggindex).src);
					Bitmap bmgg = null;
					if (softBm != null) {
						bmgg = softBm.get();
					}
					if (bmgg == null
							&& !StringUtils.isBlank(mGGEntity
									.get(entity.ggindex).src_loc)) {
						bmgg = FileUtils.scaleBitmapFromFile(
								mGGEntity.get(entity.ggindex).src_loc,
								800, 800);
						softBm = new SoftReference<Bitmap>(bmgg);
						mBitmapLists
								.put(mGGEntity.get(entity.ggindex).src, softBm);
					}
					if (bmgg != null) {
						holder2.imgv.setImageBitmap(bmgg);
					} else {
						holder2.imgv.setImageBitmap(bm2);
					}
					holder2.ggall.setVisibility(View.VISIBLE);
					holder2.imgv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.e("111111111", "11111111");
							Intent i = new Intent();
							i.setClass(mContext, GuangGaoActivity.class);
							i.putExtra("gg_name",
									mGGEntity.get(entity.ggindex).name);
							i.putExtra("gg_url",
									mGGEntity.get(entity.ggindex).url);
							i.putExtra("gg_id",
									mGGEntity.get(entity.ggindex).aid);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(i);
						}

					});
				} else {
					holder2.ggall.setVisibility(View.GONE);
				}
			} else {
				holder2.ggall.setVisibility(View.GONE);
			}
		} else {
			// Any show value other than "0" and "1" has view type 2 (getItemViewType).
			holder3.title.setText(entity.title);
			holder3.text.setText(entity.summary);
			// Wide picture, two fifths as tall as wide, computed in float before truncating. This
			// can differ from the integer form used for the ad box: at 1024, the float form gives
			// 409.6, truncated to 409, while 1024 / 5 * 2 gives 408.
			int width = Constants.width - DisplayUtil.dip2px(mContext, 20.0F);
			int h = (int) (width / 5.0f * 2.0f);
			holder3.pict.setLayoutParams(new LinearLayout.LayoutParams(width, h));
			int width2 = Constants.width - DisplayUtil.dip2px(mContext, 20.0F);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width2, width2 / 5 * 2);
			holder3.imgv.setLayoutParams(layoutParams);
			holder3.comment.setText(entity.comments);

			// The same theme switch as the other types, minus a row background, since Holder3 has
			// no newslayout.
			if (Constants.defaultNightEntity.night.equals("0")) {
				bm2 = BitmapFactory.decodeResource(convertView.getResources(),
						R.drawable.queshengtuxiao);
				holder3.pict.setImageBitmap(bm2);
				holder3.title.setTextColor(Color.parseColor("#2e2e2e"));
				holder3.ggtitle.setTextColor(Color.parseColor("#2e2e2e"));
				holder3.comment.setTextColor(Color.parseColor("#7b6666"));
				holder3.ggall.setBackgroundColor(Color.parseColor("#ffffff"));
			} else if (Constants.defaultNightEntity.night.equals("1")) {
				bm2 = BitmapFactory.decodeResource(convertView.getResources(),
						R.drawable.queshengtuxiao_night);
				holder3.pict.setImageBitmap(bm2);
				holder3.title.setTextColor(Color.parseColor("#d7d7d7"));
				holder3.ggtitle.setTextColor(Color.parseColor("#d7d7d7"));
				holder3.comment.setTextColor(Color.parseColor("#7b6666"));
				holder3.ggall.setBackgroundColor(Color.parseColor("#1d1a1a"));
			}
			// 新闻图标
			SoftReference<Bitmap> softBm = mBitmapLists.get(entity.picurl);
			Bitmap bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc,
						800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl, softBm);
			}
			if (bm != null)
				holder3.pict.setImageBitmap(bm);
			else {
				holder3.pict.setImageBitmap(bm2);
			}
			// 广告标题和说明
			if (entity.ggflag) {
				if (mGGEntity.size() > entity.ggindex) {
					holder3.ggtitle.setText(mGGEntity.get(entity.ggindex).name);
					holder3.ggtext
							.setText(mGGEntity.get(entity.ggindex).summary);
					// 广告logo
					softBm = mBitmapLists.get(mGGEntity.get(entity.ggindex).src);
					Bitmap bmgg = null;
					if (softBm != null) {
						bmgg = softBm.get();
					}
					if (bmgg == null
							&& !StringUtils.isBlank(mGGEntity
									.get(entity.ggindex).src_loc)) {
						bmgg = FileUtils.scaleBitmapFromFile(
								mGGEntity.get(entity.ggindex).src_loc,
								800, 800);
						softBm = new SoftReference<Bitmap>(bmgg);
						mBitmapLists
								.put(mGGEntity.get(entity.ggindex).src, softBm);
					}
					if (bmgg != null) {
						holder3.imgv.setImageBitmap(bmgg);
					} else {
						holder3.imgv.setImageBitmap(bm2);
					}

					holder3.ggall.setVisibility(View.VISIBLE);
					holder3.imgv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.e("111111111", "11111111");
							Intent i = new Intent();
							i.setClass(mContext, GuangGaoActivity.class);
							i.putExtra("gg_name",
									mGGEntity.get(entity.ggindex).name);
							i.putExtra("gg_url",
									mGGEntity.get(entity.ggindex).url);
							i.putExtra("gg_id",
									mGGEntity.get(entity.ggindex).aid);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(i);
						}

					});
				} else {
					holder3.ggall.setVisibility(View.GONE);
				}
			} else {
				holder3.ggall.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Appends the batch after existing rows, keeping its order; existing positions and ad links
	 * are unchanged.
	 */
	public void setData(List<NewsEntity> list) {
		mListEntity.addAll(list);
		notifyDataSetChanged();
	}

	public void setData2(List<NewsEntity> list) {
		// Inserting each item at index 0 reverses the batch: [a, b, c] ends up as c, b, a above
		// the old rows. Every old row's position grows by the batch size, while each entry keeps
		// its own ggindex and ggflag.
		for (int i = 0; i < list.size(); i++) {
			NewsEntity entity = new NewsEntity();
			entity = list.get(i);
			mListEntity.add(0, entity);
		}
		notifyDataSetChanged();
	}

	/**
	 * Drops the news entries and their ads. The bitmap cache is kept.
	 */
	public void clearAll() {
		mListEntity.clear();
		mGGEntity.clear();
		notifyDataSetChanged();
	}

	/**
	 * remove(int) throws IndexOutOfBoundsException for an index outside the list. The removed
	 * entry's ad stays in mGGEntity, so later ggindex values stay valid.
	 */
	public void delItem(int index) {
		mListEntity.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Attaches an ad at a 1-based position given by ggEntity.num: num "3" marks mListEntity entry
	 * 2. index is stored as the entry's ggindex, and getView reads mGGEntity.get(index), so index
	 * has to equal this ad's slot, mGGEntity's size before the add. A num that is not a number
	 * makes parseInt throw before anything is stored.
	 */
	public void setG1(final NewsGGEntity ggEntity, final int index) {
		if (mListEntity.size() == 0) {
			// Returns before the ad is added, so an ad given while no entries exist is dropped
			// rather than kept for later.
			return;
		}
		int n = Integer.parseInt(ggEntity.num);
		mGGEntity.add(ggEntity);
		// If fewer than n entries exist, the ad is still stored but no entry is marked and the
		// list is not refreshed.
		if (mListEntity.size() > n - 1) {
			mListEntity.get(n - 1).ggindex = index;
			mListEntity.get(n - 1).ggflag = true;
			notifyDataSetChanged();
		}
	}

}
