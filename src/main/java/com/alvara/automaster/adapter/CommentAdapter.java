/*
 * Shows comments in a list: each row holds the commenter's name, the comment text, an fname and
 * fcontent pair, the posting time and a rounded avatar. Avatars are read from the local path
 * icon_loc, scaled, rounded and cached through soft references, so the collector can reclaim them
 * under memory pressure. setData appends, setData2 puts new entries on top, clearAll empties and
 * delItem removes one entry, each then calling notifyDataSetChanged.
 */
package com.alvara.automaster.adapter;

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
import com.alvara.automaster.entity.CommentEntity;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论信息
 * 
 * 
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater = null;

	// 数据
	public List<CommentEntity> mListEntity = null;

	// 头像文件
	private Map<String, SoftReference<Bitmap>> mBitmapLists = null;

	public CommentAdapter(Context context) {

		this.mContext = context;

		mListEntity = new ArrayList<CommentEntity>();

		// The inflater comes from the system service, so any Context works here, not only an
		// Activity.
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The avatar cache is keyed by entity.icon, not by the file path, so entries sharing an
		// icon value share one cached bitmap.
		mBitmapLists = new HashMap<String, SoftReference<Bitmap>>();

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

				CommentEntity entity = (CommentEntity) this.getItem(position);

				if (convertView == null) {

					// 获得容器
					convertView = mInflater.inflate(
							R.layout.layout_comment_list_item, null);

					viewHolder = new ViewHolder();

					viewHolder.name = (TextView) convertView
							.findViewById(R.id.comment_item_txt_name);

					viewHolder.content = (TextView) convertView
							.findViewById(R.id.comment_item_txt_content);

					viewHolder.fname = (TextView) convertView
							.findViewById(R.id.comment_item_txt_fname);

					viewHolder.fcontent = (TextView) convertView
							.findViewById(R.id.comment_item_txt_fcontent);

					viewHolder.time = (TextView) convertView
							.findViewById(R.id.comment_item_txt_time);

					viewHolder.icon = (ImageView) convertView
							.findViewById(R.id.comment_item_imgv_icon);

					// 绑定Holder
					convertView.setTag(viewHolder);

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// 赋值
				viewHolder.name.setText(entity.username);
				viewHolder.content.setText(entity.content);
				viewHolder.fname.setText(entity.fname);
				// fname and fcontent are joined with no separator; for example "Tom" and "hi"
				// display as "Tomhi".
				viewHolder.fcontent.setText(entity.fname + entity.fcontent);
				viewHolder.time.setText(entity.posttime);

				// 查询加载头像
				SoftReference<Bitmap> sBm = mBitmapLists.get(entity.icon);

				// 头像位图文件
				Bitmap bm = null;

				// 先从缓存取
				if (sBm != null) {
					// A soft reference may already have been cleared by the collector, so get()
					// can return null and the avatar is then reloaded from file below.
					bm = sBm.get();
				}

				if (bm == null && !(StringUtils.isBlank(entity.icon_loc))) {

					// Scaled within 800 by 800 and then rounded with radius 10; a null result
					// leaves bm null and caches nothing, so the next bind of this entry tries the
					// file again.
					bm = FileUtils
							.scaleBitmapFromFile(entity.icon_loc, 800, 800);

					if (bm != null) {
						// 设置弧度
						bm = FileUtils.getRoundedCornerBitmap2(bm, 10);

						// 缓存起来
						sBm = new SoftReference<Bitmap>(bm);

						// 加入头像集合
						mBitmapLists.put(entity.icon, sBm);
					}
				}

				// 设置默认图片
				if (bm == null) {
					// The fallback avatar is decoded and rounded on every bind because it is not
					// put in the cache.
					bm = BitmapFactory.decodeResource(
							convertView.getResources(),
							R.drawable.touxiangquesheng);
					bm = FileUtils.getRoundedCornerBitmap2(bm, 10);
				}

				// 绑定
				viewHolder.icon.setImageBitmap(bm);

			}
		}

		return convertView;

	}

	private class ViewHolder {

		public ImageView icon = null;
		public TextView name = null;
		public TextView time = null;
		public TextView content = null;
		public TextView fname = null;
		public TextView fcontent = null;

	}

	public void setData(List<CommentEntity> list) {

		mListEntity.addAll(list);

		notifyDataSetChanged();

	}

	public void setData2(List<CommentEntity> list) {

		// Each entry is inserted at index 0, so the batch lands on top in reverse order: adding
		// [a, b, c] to [x] gives [c, b, a, x].
		for (int i = 0; i < list.size(); i++) {

			CommentEntity entity = new CommentEntity();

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
