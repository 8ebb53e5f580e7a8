/*
 * Supplies four help images to a ViewPager, each as a center-cropped ImageView added to the
 * container on instantiate and removed on destroy. onNext moves the pager one page in the current
 * direction and reverses at either end, so repeated calls sweep 0, 1, 2, 3, 2, 1, 0, 1.
 */
package com.jalsanex.talking.santa;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class ViewPagerAdapter extends PagerAdapter {
	private ViewPager mPager;
	/**
	 * At page 3 with right true, the next page is getCount()-2 = 2 and the direction flips. At
	 * page 0 going left, it moves to 1 and turns right again.
	 */
	public void onNext(){
		int cPos = mPager.getCurrentItem();
		int nextPos;
		if(right){
			nextPos = cPos+1;
			if(cPos >= getCount()-1){
				right=false;
				nextPos =getCount()-2;
			}
		}else{
			nextPos = cPos-1;
			if(cPos<=0){
				right=true;
				nextPos=1;
			}
		}
		mPager.setCurrentItem(nextPos, true);
	}

	int[] mResources = {R.drawable.help1,R.drawable.help2,R.drawable.help3,R.drawable.help4};
boolean right = true;
	ViewPagerAdapter(ViewPager pager){
		mPager = pager;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView inimage = new ImageView(container.getContext());
		inimage.setScaleType(ScaleType.CENTER_CROP);
		container.addView(inimage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		inimage.setAdjustViewBounds(true);
			inimage.setImageResource(mResources[position]);

		return inimage;
	}

	@Override
	public int getCount() {
		return mResources.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the ImageView itself as the page key.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

}
