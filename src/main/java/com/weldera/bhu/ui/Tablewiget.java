/*
 * Builds a TableLayout in which each string of an array becomes one row holding an inflated item
 * view with that text. The row's background is picked from its position, so single, first, middle
 * and last rows get different selectors, and a tap passes the row's index to the OnclickIdx
 * callback given at construction. getTable makes a new table on each call, keeps it in the field
 * and calls getView once per element.
 */
package com.weldera.bhu.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldera.bhu.R;

public class Tablewiget {

	private TableLayout tableLayout;
	Context ctx;
	ViewGroup.LayoutParams LayoutParams;
	int i;
	OnclickIdx clikView;
	public Tablewiget(Context ctx,ViewGroup.LayoutParams layoutParams,OnclickIdx onclick){
		this.ctx=ctx;
		this.LayoutParams=layoutParams;
		this.clikView=onclick;
	}
	
	public TableLayout getTable(String[] array)
	{       
	        tableLayout=new TableLayout(ctx);
	        tableLayout.setLayoutParams(LayoutParams);
	        tableLayout.setStretchAllColumns(true);
	        
	        // Each index is copied into getView's final parameter, so each click listener reports
	        // its own row even though the loop counter is a shared field.
	        for(i=0;i<array.length;i++)
	        {
	        	TableRow tableRow=new TableRow(ctx);
	            View view=getView(array[i],i,array.length);
	            tableRow.addView(view);
	            tableLayout.addView(tableRow);
	        }
	        
	        return tableLayout;
	}
	
	public View getView(String msg,final int current_Id,final int totle_Num) 
	{
		LinearLayout linearLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams width_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The separator is one pixel high and as wide as its parent.
			width_params.height=1;
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final View line =new View(ctx);
			line.setLayoutParams(width_params);
			line.setBackgroundResource(R.drawable.seprate);
		 View view= LayoutInflater.from(ctx).inflate(R.layout.corneritem, null );
		 	view.setBackgroundDrawable(new BitmapDrawable());
			view.setFocusable(true);
			view.setClickable(true);
		View TextView =   view.findViewById(R.id.tv_list_item);
		
		((android.widget.TextView)TextView).setText(msg);
		((android.widget.TextView)TextView).setTextSize(16.0F);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				 clikView.onClickIdx(current_Id) ;
			}
		});
		// A lone item is returned bare, without the wrapper or separator.
		if(totle_Num==1)
		{
			view.setBackgroundResource(R.drawable.default_selector);
		}
		else
		{
			if(current_Id==0){
				view.setBackgroundResource(R.drawable.list_top_selector);
			}else if(current_Id==totle_Num-1){
				view.setBackgroundResource(R.drawable.list_bottom_selector);
				// The last row hides its separator so no line is drawn below the bottom row.
				line.setVisibility(View.GONE);
			}else{
				view.setBackgroundResource(R.drawable.list_center_selector);
			}
			linearLayout.addView(view);
			linearLayout.addView(line);
			return linearLayout;
		}	
		return view;
	}
}
