/*
 * Draws a row of page dots for a ScrollLayout. Binding records the child count, draws dots for the
 * current screen and registers a listener that, on each screen change, stores the index and
 * redraws. The two-argument form also forwards the index to the updateItemPage callback. Dots come
 * in groups of pageNum, with the current page green.
 */
package com.weldera.bhu.ui.gridviewScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldera.bhu.R;

public class PageControlView extends LinearLayout {
	public static interface updateItemPage
	{
		public void onscrollpage(int curpage);
	}
	private int count;
	updateItemPage upatePageSel;
	//每组显示多少个页码点
	public static int pageNum=6;
	private Context context;
	/**
	 * Stays 0 until the first screen change, since binding does not set it.
	 */
	private int currpageIdx;
	
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup,updateItemPage mupatePageSel) {
	
		this.upatePageSel=mupatePageSel;
		
		this.count = scrollViewGroup.getChildCount();
		
		System.out.println("count="+count);
		
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int currentIndex) {
				currpageIdx=currentIndex;
				generatePageControl(currentIndex);
				upatePageSel.onscrollpage(currentIndex);
			}
		});
	}
	
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		
		this.count = scrollViewGroup.getChildCount();
		
		System.out.println("count="+count);
		
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int currentIndex) {
				currpageIdx=currentIndex;
				generatePageControl(currentIndex);
			}
		});
	}


	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	private void generatePageControl(int currentIndex) {
		removeAllViews();
		
		// With pageNum 6, index 5 gives pageNo 6; 6/6 is 1, reduced to 0 as 6%6 is 0, so the group
		// starts at page 1. Index 6 gives pageNo 7 and a group starting at page 7.
		int pageNo= currentIndex+1;
		int pageSum = count;
		// With zero or one screen no dots are drawn.
		if(pageSum>1){
			
			int currentNum = pageNo/pageNum;
			currentNum = pageNo%pageNum ==0 ? (currentNum-1):currentNum;
			currentNum = currentNum*pageNum;
			// Index -1 gives pageNo 0, hence -6, which is clamped to 0.
			currentNum = currentNum<0 ? 0:currentNum;
			for (int i = 0; i < pageNum; i++) {
				// Stops at the last page, so with 8 pages the second group shows two dots.
				if((i+currentNum+1)>pageSum){
					break;
				}
				if(pageSum<2){
					break;
				}
				
				ImageView imageView = new ImageView(context);
				//currentIndex 正在显示的图片id  pageSum 全部图片数
				if(i+currentNum+1==pageNo){
					imageView.setImageResource(R.drawable.point_green);
				}else{
					imageView.setImageResource(R.drawable.point_black);
				}
				addView(imageView);
			}
			// A trailing black dot marks pages past this group, e.g. 8 pages while the first group
			// is shown.
			if(pageSum>pageNum+currentNum){
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.point_black);
				addView(imageView);
			}
	}
	}

	public int getCurrentPageIdx() {
		return currpageIdx;
	}

}
