package com.alvara.automaster.viewimage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvara.automaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen viewer of an article's pictures: PictureViewFra1 without the photo-post parts
 * (name, author and the comment/collect/share/save bar, which need a post), opened at the picture
 * given by the "index" argument. A single tap shows or hides the top bar.
 */
public class PictureViewFraNews extends Fragment implements LoaderManager.LoaderCallbacks<List<String>>{

	private PicGallery gallery;
	private GalleryAdapter mAdapter;
	
	private LinearLayout 			mLayoutUp 				= null;
	private ImageButton 			mBtnBack 				= null;
	private TextView 				mTxtIndex 				= null;
	
	private int mIndex = 0;
	private boolean mIndexShown = false;
	
	private List<String> mList = new ArrayList<String>();
	private List<String> mListUrl = new ArrayList<String>();
	
	public void updatePict(ArrayList<String> list){
		mList = list;
		mAdapter.updateData(list);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.picture_view, null);
		
		Bundle args = getArguments();
		mList = args.getStringArrayList("list");
		mListUrl = args.getStringArrayList("listurl");
		mIndex = args.getInt("index", 0);
		
		// The bottom bar (author and the comment/collect/share/save row) and the name belong to a
		// photo post; an article's pictures have none of them.
		view.findViewById(R.id.pic_layout_down).setVisibility(View.GONE);
		view.findViewById(R.id.pic_txt_name).setVisibility(View.GONE);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mLayoutUp = (LinearLayout)view.findViewById(R.id.pic_layout_up);
		
		mBtnBack = (ImageButton)view.findViewById(R.id.pic_btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		mTxtIndex = (TextView)view.findViewById(R.id.pic_txt_index);
		mTxtIndex.setText((mIndex+1)+"/"+mList.size());
		
		gallery = (PicGallery)view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		GestureDetector detector = new GestureDetector(getActivity(), new MySimpleGesture());
		gallery.setDetector(detector);
		mAdapter = new GalleryAdapter(getActivity());
		// A download can refresh the pictures before the loader delivers, so the URLs are there first.
		mAdapter.setUrlData(mListUrl);
		gallery.setAdapter(mAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
				mTxtIndex.setText((position+1)+"/"+mList.size());
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
		return new PictureLoader(getActivity(), mList);
	}
	
	@Override
	public void onLoadFinished(Loader<List<String>> loader,
			List<String> data) {
		mAdapter.setData(data);
		mAdapter.setUrlData(mListUrl);
		// The gallery opens once at the picture that was tapped in the article.
		if (!mIndexShown && data != null && mIndex < data.size()) {
			mIndexShown = true;
			gallery.setSelection(mIndex);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<List<String>> loader) {
		mAdapter.setData(null);
	}
	
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = gallery.getSelectedView();
			if(view instanceof MyImageView){
				MyImageView imageView = (MyImageView)view;
				if(imageView.getScale() > imageView.getMiniZoom()){
					imageView.zoomTo(imageView.getMiniZoom());
				}else{
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mLayoutUp.isShown()) {
				mLayoutUp.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popup_anim_out2));
				mLayoutUp.setVisibility(View.GONE);
			} else {
				mLayoutUp.setVisibility(View.VISIBLE);
				mLayoutUp.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popup_anim_in2));
			}
			return true;
		}
	}
}
