/*
 * Feeds a Gallery from two lists matched by position: local image file paths and their remote
 * URLs. getView builds a new slot view, looks for a soft-referenced bitmap in the shared
 * Constants.mWaterBitmapLists map under the URL, and on a miss decodes the local file and caches
 * the result. A slot with no bitmap shows a progress layout instead of the image. setData or
 * updateData replace the path list and refresh; setUrlData must already hold at least as many
 * entries, since getView reads both lists at the same position.
 */
package com.alvara.automaster.viewimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private ImageCacheManager imageCache;
	private List<String> mItems;
	private List<String> mItemsUrl;
	/**
	 * The handler below searches this list by tag to place bitmaps that arrive by message.
	 */
	private ArrayList<MyImageView> imageViews = new ArrayList<MyImageView>();// 用来存储ImageView
	private View progressView = null;

	// 往前台传消息的handler
	private Handler handler = new Handler() {
		// Sets the bitmap from msg.obj on every stored view whose tag equals the "url" string in
		// the message data, so duplicate URLs all get the image.
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			String url = msg.getData().getString("url");

			for (int i = 0; i < imageViews.size(); i++) {
				if (imageViews.get(i).getTag().equals(url)) {
					imageViews.get(i).setImageBitmap(bitmap);
				}
			}
		}
	};

	public GalleryAdapter(Context context) {
		this.context = context;
		imageCache = ImageCacheManager.getInstance(context);
		progressView = View.inflate(context, R.layout.layout_pict_pro_bar, null);
		progressView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
	}
	
    /**
     * Same effect as setData; neither touches the URL list.
     */
    public void updateData(ArrayList<String> list) {
        mItems =list;
        notifyDataSetChanged();
    }
	
	public void setData( List<String> data) {
		this.mItems = data;
		notifyDataSetChanged();
	};
	
	/**
	 * Does not call notifyDataSetChanged, so it should come before the setData or updateData call
	 * that triggers a redraw.
	 */
	public void setUrlData(List<String> data){
		this.mItemsUrl = data;
	}
	
	/**
	 * The count comes from the path list alone, so each position below it must also exist in the
	 * URL list.
	 */
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; every call builds a fresh view.
		MyImageView myImageView = new MyImageView(context);
		View view=myImageView;
		myImageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		// 根据当前的参数获得一个url

		String localPath = mItems.get(position);
		String url = mItemsUrl.get(position);
		// A null path returns the empty image view with no bitmap and no progress layout.
		if (localPath != null) {
			Bitmap bitmap = null;
			
			// The shared cache is keyed by the remote URL, while the bitmap itself is decoded from
			// the local path.
			SoftReference<Bitmap>cachedRef=Constants.mWaterBitmapLists.get(url);
			if(cachedRef!=null){
				bitmap=cachedRef.get();
			}
			// A blank path, such as an image not yet downloaded, skips decoding, so the progress
			// layout is shown; a failed decode still caches a null reference, and the next call
			// decodes again.
			if(bitmap == null&&!StringUtils.isBlank(localPath)){
				// Decodes the file scaled against 1000 by 1000 bounds rather than at full size.
				bitmap = FileUtils.scaleBitmapFromFile(localPath, 1000, 1000);
				
				SoftReference<Bitmap>sBitmap=new SoftReference<Bitmap>(bitmap);
				Constants.mWaterBitmapLists.put(url, sBitmap);
			}
			
			if (bitmap != null) {
				myImageView.setImageBitmap(bitmap);
			}else{
				// With no bitmap, a progress view like the one built in the constructor is shown
				// instead of the image view; each slot gets its own, as a view has one parent.
				view = View.inflate(context, R.layout.layout_pict_pro_bar, null);
				view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			}
		}
		
		
		return view;
	}
}
