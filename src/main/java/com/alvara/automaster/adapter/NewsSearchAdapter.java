/*
 * Backs a list view of news search results, turning each NewsEntity in mListEntity into one of
 * three row layouts chosen by its show string: "0" gives a single-picture row, "1" a three-picture
 * row, and any other value a big-picture row. Ads are kept apart in mGGEntity. setG1 appends an ad
 * and marks the news row at the ad's 1-based num with ggflag and ggindex. getView then fills that
 * row's ad block from mGGEntity and opens GuangGaoActivity when the ad image is tapped. Pictures
 * are decoded from local file paths into a shared map of soft references keyed by the remote url.
 * setData, setData2, clearAll and delItem call notifyDataSetChanged after changing mListEntity,
 * and setG1 does so only when it marks a row.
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

public class NewsSearchAdapter extends BaseAdapter {
	/**
	 * Ad entries, looked up by each NewsEntity's ggindex; setG1 appends to it and clearAll leaves
	 * it untouched, so indices stored in entities keep pointing at the same ads.
	 */
	public List<NewsGGEntity> mGGEntity = null;
	public List<NewsEntity> mListEntity = null;// 对应每条条目的实体类，多个参数
	public List<PicurlEntity> mListPic = null;
	private Context mContext = null;// 上下文
	private LayoutInflater mInflater = null;// 该方法将一个布局转成View对象，再由View找出相应的控件
	/**
	 * Keys are remote urls (picurl, picurl2, picurl3 or an ad's src) while the bitmaps come from
	 * the matching local paths; a cleared SoftReference yields null from get(), which makes
	 * getView decode the file again.
	 */
	private Map<String, SoftReference<Bitmap>> mBitmapLists = null;// 使用SoftReference保存的数据会在JAVAVM进行垃圾收集的时候被回收，节约内存
	
	public NewsSearchAdapter(Context context) {
		mContext = context;
		mGGEntity = new ArrayList<NewsGGEntity>();
		mListEntity = new ArrayList<NewsEntity>();
		mListPic = new ArrayList<PicurlEntity>();
		mInflater = LayoutInflater.from(context);
		mBitmapLists = new HashMap<String, SoftReference<Bitmap>>();
	}
	
	/**
	 * 获得总共条目数
	 */
	@Override
	public int getCount() {
		// Only news entities count as rows; an ad is not a row of its own but is drawn inside the
		// row of the news item it is attached to.
		return mListEntity.size();
	}
	
	/**
	 * 获取相应位置的数据
	 */
	@Override
	public Object getItem(int position) {
		Object obj = null;
		// Returns null for a position at or past the end instead of throwing; getCount equals this
		// size, so positions the list view passes stay inside it.
		if (mListEntity != null && position < mListEntity.size()) {
			obj = mListEntity.get(position);
		}
		return obj;
	}
	
	/**
	 * 根据条目的show字段返回视图类型（0、1或2）
	 */
	@Override
	public int getItemViewType(int position) {
		// Maps show "0" to 0, "1" to 1 and any other string, for example "2" or "", to 2; show
		// must be non-null, since equals is called on it.
		int type = mListEntity.get(position).show.equals("0")?0:mListEntity.get(position).show.equals("1")?1:2;
		return type;
	}
	
	/**
	 * 返回缓存的条目种类数量
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0, 1, 2), so that
		// the list view hands getView only a recycled view built for the same type.
		return 3;
	}
	
	/**
	 * 获得相应位置的ID
	 */
	@Override
	public long getItemId(int position) {
		// The id is only the position, so it moves when setData2 inserts at the top or delItem
		// removes an item.
		return position;
	}
	
	/**
	 * 存放单图条目的视图控件
	 */
	class Holder1 {
		public ImageView pict = null;
		public ImageView imgv = null;
		public TextView title = null;
		public TextView text = null;
		public TextView comment = null;
		public RelativeLayout gglayout = null;//广告的相对布局
		/**
		 * Only the single-picture holder has this view; getView gives it the list-item selector
		 * background on every bind.
		 */
		public LinearLayout newslayout = null;//新闻条目线性布局
		public LinearLayout ggall = null;//整个广告布局
		public TextView ggtitle = null;//标题
		public TextView ggtext = null;//摘要
	}
	/**
	 * 存放三图条目的视图控件
	 */
	class Holder2 {
		public TextView title = null;
		public TextView comment = null;
		public TextView text = null;
		public ImageView pict = null;
		public ImageView pict2 = null;
		public ImageView pict3 = null;
		public ImageView imgv = null;
		public RelativeLayout gglayout = null;//广告的相对布局
		public LinearLayout ggall = null;//整个广告布局
		public TextView ggtitle = null;//标题
		public TextView ggtext = null;//摘要
	}
	/**
	 * 存放大图条目的视图控件
	 */
	class Holder3 {
		public TextView title = null;
		public TextView comment = null;
		public ImageView pict = null;
		public TextView text = null;
		public ImageView imgv = null;
		public RelativeLayout gglayout = null;//广告的相对布局
		public LinearLayout ggall = null;//整个广告布局
		public TextView ggtitle = null;//标题
		public TextView ggtext = null;//摘要
	}
	
	/**
	 * 按条目的show类型加载对应布局并填充三种Holder，返回条目视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView uses the same show test as getItemViewType, so exactly the holder for this type
		// gets filled and the other two stay null.
		NewsEntity entity = (NewsEntity) getItem(position);
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;
		int type = getItemViewType(position);//当前条目的视图类型
		System.out.println("getView " + position + " " + convertView + " type = " + type);
		if (convertView == null) {
			//如果convertView为空，下面的switch-case会按照对应的show的布局显示
			//用来缓存控件的convertView
			switch (type) {
			case 0:
				Log.e("show0", mListEntity.get(position).show);
				// A new row is inflated only when there is no recycled view; the holder then
				// caches its child views in the view's tag so later binds skip findViewById.
				convertView = mInflater.inflate(R.layout.layout_news_list_item, null);//初始化单图配置视图
				holder1 = new Holder1();
				holder1.pict = (ImageView)convertView.findViewById(R.id.news_item_imgv_pict);
				holder1.imgv = (ImageView)convertView.findViewById(R.id.news_item_imgv_gg);
				holder1.title = (TextView)convertView.findViewById(R.id.news_item_txt_title);
				holder1.text = (TextView)convertView.findViewById(R.id.news_item_txt_text);
				holder1.comment = (TextView)convertView.findViewById(R.id.news_item_txt_comment);
				holder1.gglayout = (RelativeLayout) convertView.findViewById(R.id.news_item_view_gg);
				holder1.newslayout = (LinearLayout) convertView.findViewById(R.id.news_item_view_news);
				holder1.ggall = (LinearLayout) convertView.findViewById(R.id.news_item_view_gg_all);
				holder1.ggtitle = (TextView) convertView.findViewById(R.id.news_item_txt_title_gg);
				holder1.ggtext = (TextView) convertView.findViewById(R.id.news_item_txt_text_gg);
				// The stored id is the position the view was first built for; after recycling it
				// no longer matches the row and is read back only in log calls.
				convertView.setId(position);//记住条目position
				convertView.setTag(holder1);
				break;
			case 1:
				Log.e("show1", mListEntity.get(position).show);
				convertView = mInflater.inflate(R.layout.layout_news_list_item2, null);
				holder2 = new Holder2();
				holder2.title = (TextView)convertView.findViewById(R.id.news_item_txt_title2);
				holder2.comment = (TextView)convertView.findViewById(R.id.news_item_txt_comment2);
				holder2.text = (TextView)convertView.findViewById(R.id.news_item_txt_text2);
				holder2.pict = (ImageView)convertView.findViewById(R.id.news_item_imgv_pict21);
				holder2.pict2 = (ImageView)convertView.findViewById(R.id.news_item_imgv_pict22);
				holder2.pict3 = (ImageView)convertView.findViewById(R.id.news_item_imgv_pict23);
				holder2.imgv = (ImageView)convertView.findViewById(R.id.news_item_imgv_gg2);
				holder2.gglayout = (RelativeLayout) convertView.findViewById(R.id.news_item_view_gg2);
				holder2.ggall = (LinearLayout) convertView.findViewById(R.id.news_item_view_gg2_all);
				holder2.ggtitle = (TextView) convertView.findViewById(R.id.news_item_txt_title_gg2);
				holder2.ggtext = (TextView) convertView.findViewById(R.id.news_item_txt_text_gg2);
				convertView.setId(position);
				convertView.setTag(holder2);
				break;
			case 2:
				Log.e("show1", mListEntity.get(position).show);
				convertView = mInflater.inflate(R.layout.layout_news_list_item3, null);
				holder3 = new Holder3();
				holder3.title = (TextView)convertView.findViewById(R.id.news_item_txt_title3);
				holder3.comment = (TextView)convertView.findViewById(R.id.news_item_txt_comment3);
				holder3.text = (TextView)convertView.findViewById(R.id.news_item_txt_text3);
				holder3.pict = (ImageView)convertView.findViewById(R.id.news_item_imgv_pict3);
				holder3.imgv = (ImageView)convertView.findViewById(R.id.news_item_imgv_gg3);
				holder3.gglayout = (RelativeLayout) convertView.findViewById(R.id.news_item_view_gg3);
				holder3.ggall = (LinearLayout) convertView.findViewById(R.id.news_item_view_gg3_all);
				holder3.ggtitle = (TextView) convertView.findViewById(R.id.news_item_txt_title_gg3);
				holder3.ggtext = (TextView) convertView.findViewById(R.id.news_item_txt_text_gg3);
				convertView.setId(position);
				convertView.setTag(holder3);
				break;
			default:
				break;
			}
		} else {
			Log.e("convertView.getId()", convertView.getId() + "/" + position);
			switch (type) {
				case 0:
					// A recycled view always comes from the same view type, so its tag holds the
					// holder class that this type's branch put there when inflating.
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
		/**
		 * 根据每个条目对应的show类型来显示之前实例化的Holder
		 */
		//1图
		if (entity.show.equals("0")) {//单图
			// Texts are set on every bind because a recycled view still shows the previous row's
			// values.
			holder1.title.setText(entity.title);
			holder1.text.setText(entity.summary);
			holder1.comment.setText(entity.comments);
			// Example: if Constants.width minus dip2px(20) is 1003, the ad image is 1003 wide and
			// 1003 / 5 * 2 = 400 high with integer division, and its container is 400 plus
			// dip2px(20) high to hold the 10dp top and bottom margins.
			int w = Constants.width - DisplayUtil.dip2px(mContext, 20.0f);//脱去10dp后的宽度
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w / 5 * 2);
			lp.topMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.bottomMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.leftMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.rightMargin = DisplayUtil.dip2px(mContext, 10.0f);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w / 5 * 2 + DisplayUtil.dip2px(mContext, 20.0f));
			holder1.gglayout.setLayoutParams(lp1);
			holder1.imgv.setLayoutParams(lp);

			// The placeholder is decoded from resources on every bind; it is shown first and kept
			// when neither the cache nor the local file yields a bitmap.
			Bitmap bmNull = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.queshengtuxiao);
			holder1.pict.setImageBitmap(bmNull);//缺省图
			
			holder1.title.setTextColor(Color.parseColor("#2e2e2e"));
			holder1.ggtitle.setTextColor(Color.parseColor("#2e2e2e"));
			holder1.comment.setTextColor(Color.parseColor("#7b6666"));
			holder1.ggall.setBackgroundColor(Color.parseColor("#ffffff"));
			holder1.newslayout.setBackgroundResource(R.drawable.mm_listitem);
			
			//得到对应的软引用
			SoftReference<Bitmap> softBm = mBitmapLists.get(entity.picurl);
			Bitmap bm = null;
			if (softBm != null) {
				bm = softBm.get();//把它存到bm
			}
			//如果软引用中的bm为NULL的话bm=FileUtils.scaleBitmapFromFile
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc, 800, 800);
				// If decoding returned null, a reference to null is cached, and since its get()
				// returns null the next bind tries the file again.
				softBm = new SoftReference<Bitmap>(bm);//bm存到软引用
				mBitmapLists.put(entity.picurl, softBm);//以picurl为键缓存
			}
			if (bm != null) {
				holder1.pict.setImageBitmap(bm);
			} else {
				holder1.pict.setImageBitmap(bmNull);
			}

			// ggflag and ggindex are set only by setG1, which links an ad to this entity.
			if (entity.ggflag) {//该条目带有广告
				//广告列表中存在该条目的ggindex时才显示
				if (mGGEntity.size() > entity.ggindex) {
					holder1.ggtitle.setText(mGGEntity.get(entity.ggindex).name);
					holder1.ggtext.setText(mGGEntity.get(entity.ggindex).summary);
					Log.e("QQQQQQQQQQQQQQ", entity.ggindex + " LOC:" + mGGEntity.get(entity.ggindex).src_loc + " SRC:" + mGGEntity.get(entity.ggindex).src);
					// Ad bitmaps share the news bitmap cache, keyed by the ad's src url and
					// decoded from its src_loc in the same way.
					softBm = mBitmapLists.get(mGGEntity.get(entity.ggindex).src);
					Bitmap bmgg = null;
					if (softBm != null) {//缓存中有
						bmgg = softBm.get();
						Log.e("QQQQQQQQQQQQQQ", "1");
					}
					if (bmgg == null && !StringUtils.isBlank(mGGEntity.get(entity.ggindex).src_loc)) {
						bmgg = FileUtils.scaleBitmapFromFile(mGGEntity.get(entity.ggindex).src_loc, 800, 800);
						softBm = new SoftReference<Bitmap>(bmgg);//Bitmap存储软引用
						mBitmapLists.put(mGGEntity.get(entity.ggindex).src, softBm);
						Log.e("QQQQQQQQQQQQQQ", "2:" + mGGEntity.get(entity.ggindex).src_loc);
					}
					if (bmgg != null) {
						Log.e("QQQQQQQQQQQQQQ", "3");
						holder1.imgv.setImageBitmap(bmgg);
					} else {
						Log.e("QQQQQQQQQQQQQQ", "4");
						holder1.imgv.setImageBitmap(bmNull);
					}
					holder1.ggall.setVisibility(View.VISIBLE);
					//显示广告，点击大图让广告弹出
					holder1.imgv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, GuangGaoActivity.class);
							intent.putExtra("gg_name", mGGEntity.get(entity.ggindex).name);
							intent.putExtra("gg_url", mGGEntity.get(entity.ggindex).url);
							intent.putExtra("gg_id", mGGEntity.get(entity.ggindex).aid);
							// NEW_TASK is needed for startActivity when mContext is not an
							// Activity, such as an application context.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				}
			} else {
				// Rows without an ad hide the whole ad block, which also clears an ad left visible
				// by a recycled view.
				holder1.ggall.setVisibility(View.GONE);
			}
		} else if (entity.show.equals("1")) {//三图
			holder2.title.setText(entity.title);
			holder2.text.setText(entity.summary);
			//三张图配置
			int w = (Constants.width - DisplayUtil.dip2px(mContext, 30.0f)) / 3;
			int h = (int) (w / 85.0f * 60.0f);
			Log.e("wwwwww", w + "/" + h + "   " + DisplayUtil.dip2px(mContext, 85.0f) + "/" + DisplayUtil.dip2px(mContext, 66.0f));
			holder2.pict.setLayoutParams(new LinearLayout.LayoutParams(w, h));
			holder2.pict2.setLayoutParams(new LinearLayout.LayoutParams(w, h));
			holder2.pict3.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		
			// The ad image uses the same size and 10dp margins as in the single-picture branch.
			int ww = Constants.width - DisplayUtil.dip2px(mContext, 20.0f);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ww, ww / 5 * 2);
			lp.topMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.bottomMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.leftMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.rightMargin = DisplayUtil.dip2px(mContext, 10.0f);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ww / 5 * 2 + DisplayUtil.dip2px(mContext, 20.0f));
			holder2.gglayout.setLayoutParams(lp1);
			holder2.imgv.setLayoutParams(lp);
			
			holder2.comment.setText(entity.comments);
			Bitmap bmNull = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.queshengtuxiao);
			holder2.pict.setImageBitmap(bmNull);
			holder2.pict2.setImageBitmap(bmNull);
			holder2.pict3.setImageBitmap(bmNull);

			holder2.title.setTextColor(Color.parseColor("#2e2e2e"));
			holder2.ggtitle.setTextColor(Color.parseColor("#2e2e2e"));
			holder2.comment.setTextColor(Color.parseColor("#7b6666"));
			holder2.ggall.setBackgroundColor(Color.parseColor("#ffffff"));
			
			// Each of the three pictures follows the same lookup, decode-on-miss and placeholder
			// fallback, with its own url and local path pair.
			SoftReference<Bitmap> softBm = mBitmapLists.get(entity.picurl);
			Bitmap bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc, 800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl, softBm);
			}
			if (bm != null) {
				holder2.pict.setImageBitmap(bm);
			} else {
				holder2.pict.setImageBitmap(bmNull);
			}
			
			// bm is reset before each lookup so the previous picture's bitmap is not reused when
			// this one misses.
			softBm = mBitmapLists.get(entity.picurl2);
			bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc2)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc2, 800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl2, softBm);
			}
			if (bm != null) {
				holder2.pict2.setImageBitmap(bm);
			} else {
				holder2.pict2.setImageBitmap(bmNull);
			}
			
			softBm = mBitmapLists.get(entity.picurl3);
			bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc3)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc3, 800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl3, softBm);
			}
			if (bm != null) {
				holder2.pict3.setImageBitmap(bm);
			} else {
				holder2.pict3.setImageBitmap(bmNull);
			}
			
			if (entity.ggflag) {
				if (mGGEntity.size() > entity.ggindex) {
					holder2.ggtitle.setText(mGGEntity.get(entity.ggindex).name);
					holder2.ggtext.setText(mGGEntity.get(entity.ggindex).summary);
					softBm = mBitmapLists.get(mGGEntity.get(entity.ggindex).src);
					Bitmap bmgg = null;
					if (softBm != null) {
						bmgg = softBm.get();
					}
					if (bmgg == null && !StringUtils.isBlank(mGGEntity.get(entity.ggindex).src_loc)) {
						bmgg = FileUtils.scaleBitmapFromFile(mGGEntity.get(entity.ggindex).src_loc, 800, 800);
						softBm = new SoftReference<Bitmap>(bmgg);
						mBitmapLists.put(mGGEntity.get(entity.ggindex).src, softBm);
					}
					if (bmgg != null) {
						holder2.imgv.setImageBitmap(bmgg);
					} else {
						holder2.imgv.setImageBitmap(bmNull);
					}
					holder2.ggall.setVisibility(View.VISIBLE);
					holder2.imgv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.e("111111111", "11111111");
							Intent intent = new Intent();
							intent.setClass(mContext, GuangGaoActivity.class);
							intent.putExtra("gg_name", mGGEntity.get(entity.ggindex).name);
							intent.putExtra("gg_url", mGGEntity.get(entity.ggindex).url);
							intent.putExtra("gg_id", mGGEntity.get(entity.ggindex).aid);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				}
			} else {
				holder2.ggall.setVisibility(View.GONE);
			}
		} else {//大图: any show value other than "0" and "1" has view type 2
			holder3.title.setText(entity.title);
			holder3.text.setText(entity.summary);
			int w = Constants.width - DisplayUtil.dip2px(mContext, 20.0f);
			// Float math here gives a slightly different height from the ad's integer math: a
			// width of 1003 gives 401 here but 400 for the ad image.
			int h = (int) (w / 5.0f * 2.0f);
			holder3.pict.setLayoutParams(new LinearLayout.LayoutParams(w, h));
			
			int ww = Constants.width - DisplayUtil.dip2px(mContext, 20.0f);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ww, ww / 5 * 2);
			lp.topMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.bottomMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.leftMargin = DisplayUtil.dip2px(mContext, 10.0f);
			lp.rightMargin = DisplayUtil.dip2px(mContext, 10.0f);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ww / 5 * 2 + DisplayUtil.dip2px(mContext, 20.0f));
			holder3.gglayout.setLayoutParams(lp1);
			holder3.imgv.setLayoutParams(lp);
			
			holder3.comment.setText(entity.comments);
			Bitmap bmNull = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.queshengtuxiao);
			holder3.pict.setImageBitmap(bmNull);

			holder3.title.setTextColor(Color.parseColor("#2e2e2e"));
			holder3.ggtitle.setTextColor(Color.parseColor("#2e2e2e"));
			holder3.comment.setTextColor(Color.parseColor("#7b6666"));
			holder3.ggall.setBackgroundColor(Color.parseColor("#ffffff"));
			
			SoftReference<Bitmap> softBm = mBitmapLists.get(entity.picurl);
			Bitmap bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc, 800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				mBitmapLists.put(entity.picurl, softBm);
			}
			if (bm != null) {
				holder3.pict.setImageBitmap(bm);
			} else {
				holder3.pict.setImageBitmap(bmNull);
			}
			
			if (entity.ggflag) {
				if (mGGEntity.size() > entity.ggindex) {
					holder3.ggtitle.setText(mGGEntity.get(entity.ggindex).name);
					holder3.ggtext.setText(mGGEntity.get(entity.ggindex).summary);
					softBm = mBitmapLists.get(mGGEntity.get(entity.ggindex).src);
					Bitmap bmgg = null;
					if (softBm != null) {
						bmgg = softBm.get();
					}
					if (bmgg == null && !StringUtils.isBlank(mGGEntity.get(entity.ggindex).src_loc)) {
						bmgg = FileUtils.scaleBitmapFromFile(mGGEntity.get(entity.ggindex).src_loc, 800, 800);
						softBm = new SoftReference<Bitmap>(bmgg);
						mBitmapLists.put(mGGEntity.get(entity.ggindex).src, softBm);
					}
					if (bmgg != null) {
						holder3.imgv.setImageBitmap(bmgg);
					} else {
						holder3.imgv.setImageBitmap(bmNull);
					}
					holder3.ggall.setVisibility(View.VISIBLE);
					holder3.imgv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.e("111111111", "11111111");
							Intent intent = new Intent();
							intent.setClass(mContext, GuangGaoActivity.class);
							intent.putExtra("gg_name", mGGEntity.get(entity.ggindex).name);
							intent.putExtra("gg_url", mGGEntity.get(entity.ggindex).url);
							intent.putExtra("gg_id", mGGEntity.get(entity.ggindex).aid);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				}
			} else {
				holder3.ggall.setVisibility(View.GONE); 
			}
		}
		// For view types 0 to 2 convertView is always set by this point, either inflated or
		// recycled.
		return convertView;
	}

	
	/**
	 * Appends after the existing rows, so current positions and their ad links stay where they
	 * are.
	 */
	public void setData(List<NewsEntity> list) {
		mListEntity.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setData2(List<NewsEntity> list) {
		// Each item is inserted at index 0 in turn, so an incoming [a, b, c] ends up as c, b, a
		// above the old rows; ggflag and ggindex live on the entities, so existing ad links move
		// with their items.
		for (int i = 0; i < list.size(); i++) {
			NewsEntity entity = new NewsEntity();
			entity = list.get(i);
			mListEntity.add(0, entity);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Only news rows are cleared; mGGEntity and the bitmap cache keep their entries.
	 */
	public void clearAll() {
		mListEntity.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Later rows shift up by one, and an ad stays with its entity rather than with the position.
	 */
	public void delItem(int index) {
		mListEntity.remove(index);
		notifyDataSetChanged();
	}
	
	/**
	 * The index argument is written into the entity's ggindex, and getView later uses it to read
	 * mGGEntity, so callers pass the position the ad takes in that list; with an empty news list
	 * the ad is not stored at all.
	 */
	public void setG1(NewsGGEntity entity, int index) {
		if (mListEntity.size() == 0) {
			return;
		}
		// num is a 1-based row number held as a string; a non-numeric value makes parseInt throw
		// before the ad is stored.
		int n = Integer.parseInt(entity.num);
		mGGEntity.add(entity);
		// Example: num "3" with index 0 marks list item 2 with ggindex 0; with only two rows the
		// ad is stored but no row is marked and nothing is redrawn.
		if (mListEntity.size() > n - 1) {
			mListEntity.get(n - 1).ggindex = index;
			mListEntity.get(n - 1).ggflag = true;
			notifyDataSetChanged();
		}
	}
}
