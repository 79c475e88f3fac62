/*
 * Compound view that inflates the search bar layout into itself and exposes its start-time field,
 * end-time field and search button through getters. The constructor loads a black and a green dot,
 * gives each bounds, finds the child views and then attaches focus listeners. Each field shows the
 * green dot at its left while focused and the black one once it loses focus.
 */
package com.weldera.bhu.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.weldera.bhu.R;

public class TimeEditSearch extends RelativeLayout {

	/**
	 * Both fields share these two drawable instances.
	 */
	Drawable leftOn;
    Drawable leftOff;
    public TimeEditSearch(final Context ctx, AttributeSet attrs) {
		super(ctx,attrs);
	    LayoutInflater.from(ctx).inflate(R.layout.search_bar, this,true);
	    
	    Resources res = ctx.getResources();
	    leftOff = res.getDrawable(R.drawable.point_black);
	    leftOn = res.getDrawable(R.drawable.point_green);
	    
	    // setCompoundDrawables uses a drawable's existing bounds, so they are set here from the
	    // minimum size.
	    leftOn.setBounds(0,0,leftOn.getMinimumWidth(),leftOn.getMinimumHeight());
		leftOff.setBounds(0,0, leftOff.getMinimumWidth(), leftOff.getMinimumHeight());
		
		startEdit = (EditText)findViewById(R.id.startTime);
		endEdit = (EditText)findViewById(R.id.endTime);
		 searchBtn = (ImageButton)findViewById(R.id.searchBtn);
		 // Must run after the lookups above, because the listeners reference startEdit and
		 // endEdit.
		 addOnlistener();
		
	}

	public void addOnlistener(){
		 
		startEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					startEdit.setCompoundDrawables(leftOn, null, null, null);
				}else{
					startEdit.setCompoundDrawables(leftOff, null, null, null);
				}
			}
		});
		
		endEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					endEdit.setCompoundDrawables(leftOn, null, null, null);
				}else{
					endEdit.setCompoundDrawables(leftOff, null, null, null);
				}
			}
		});
	}
	
	EditText startEdit;
	EditText endEdit;
	ImageButton searchBtn;
	
	public EditText getStartEdit() {
		return startEdit;
	}
	public EditText getEndEdit() {
		return endEdit;
	}

	public ImageButton getSearchBtn() {
		return searchBtn;
	}

}
