/*
 * Builds the left side menu from the title list in Constants and reports taps to a registered
 * listener. onCreateView inflates the layout and keeps its row container. initView must run after
 * that, and after Constants.titleListEntity is populated. It adds one row per entry and stores
 * each row's icon and label in parallel lists at the same index. setTitle uses those lists to
 * highlight one row.
 */
package com.alvara.automaster;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LeftFragment extends Fragment {

	private LinearLayout mLayoutMain = null;
	private List<ImageView> mListImage = new ArrayList<ImageView>();
	private List<TextView> mListText = new ArrayList<TextView>();
	private BaseActivity mBaseActivity = null;
	/**
	 * May be null. Taps on rows are ignored until a listener is set.
	 */
	private onLeftFragmentClickListener onClickListener;

	public interface onLeftFragmentClickListener {
		public void onLeftClick(int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mMainView = inflater.inflate(R.layout.fragment_menu_left, null);
		mLayoutMain = (LinearLayout) mMainView
				.findViewById(R.id.left_layout_main);
		return mMainView;
	}

	/**
	 * Needs mLayoutMain from onCreateView and a non-null titleListEntity. Calling it twice appends
	 * a second set of rows and lengthens both lists.
	 */
	public void initView() {
		for (int i = 0; i < Constants.titleListEntity.list.size(); i++) {
			// Final copy so each click listener reports its own row index, not the final loop
			// value.
			final int position = i;
			View mLeftTitleView = View.inflate(getActivity(),
					R.layout.row_left_title, null);
			TextView mLeftTitleTypeTxt = (TextView) mLeftTitleView
					.findViewById(R.id.row_left_title_txt);
			mLeftTitleTypeTxt.setText(Constants.titleListEntity.list.get(i).name);
			mListText.add(mLeftTitleTypeTxt);
			ImageView mLeftTitleTypeImg = (ImageView) mLeftTitleView
					.findViewById(R.id.row_left_title_image);
			mListImage.add(mLeftTitleTypeImg);
			mLeftTitleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onLeftClick(position);
					}
				}
			});
			mLayoutMain.addView(mLeftTitleView);
		}
		// Highlights the first row. With an empty list, setTitle loops zero times.
		setTitle(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setBaseActivity(BaseActivity activity) {
		this.mBaseActivity = activity;
	}

	public void setOnLeftFragmentClickListener(onLeftFragmentClickListener listener) {
		this.onClickListener = listener;
	}

	// 选中第 x 项，其余恢复默认样式
	public void setTitle(int x) {
		for (int i = 0; i < mListImage.size(); i++) {
			if (i == x) {
				mListImage.get(i).setSelected(true);
				mListText.get(i).setTextColor(Color.parseColor("#ffffff"));
			} else {
				mListImage.get(i).setSelected(false);
				mListText.get(i).setTextColor(Color.parseColor("#8d8a8b"));
			}
		}
	}

}
