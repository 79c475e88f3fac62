/*
 * Shows the electric-control menu as a grid of five icon-and-label items in BaseActivity's content
 * area. initData builds the list before the adapter is created, and list order decides each item's
 * grid position. Only the first item, lights, opens another screen.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.weldera.bhu.adapter.GridViewAdapter;
import com.weldera.bhu.adapter.IconNameBean;
import com.weldera.bhu.ui.BaseActivity;

import java.util.ArrayList;

public class ElectricControlActivity extends BaseActivity{

	String localname;
	GridView gridview;
	GridViewAdapter gridAdapter;
	ArrayList<IconNameBean> itemsList;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		localname=getString(R.string.elctr_ctr);
		tittle_txt.setText(localname);
		// Clears the content area so the grid is its only child.
		contentLayout.removeAllViews();
		LayoutInflater inflaterSmartCtr=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View localLayoutSmartCtr=inflaterSmartCtr.inflate(R.layout.grid, null);
		initData();
		gridview= (GridView)localLayoutSmartCtr.findViewById(R.id.gridview);
		gridAdapter=new GridViewAdapter(this, itemsList);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the light item because it is added first in initData; the other
				// positions have no action.
				switch (position) {
				case 0:
				{
					Intent lightI = new Intent(ElectricControlActivity.this,LightListActivity.class);
					startActivity(lightI);
					break;
				}
				default:break;
				}
			}

		});
		// Adds 20 pixels above the grid's first row.
		gridview.setPadding(0, 20, 0, 0);
		contentLayout.addView(gridview,new LinearLayout. LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

	}
	/**
	 * Must run before the adapter is built, since the adapter receives this list; the order here
	 * sets positions 0 to 4.
	 */
	private void initData(){
		itemsList = new ArrayList<IconNameBean>();

		IconNameBean beanlight = new IconNameBean(R.drawable.dengguang,getResources().getString(R.string.light_item));
		itemsList.add(beanlight);
		
		IconNameBean beanaircontrol = new IconNameBean(R.drawable.kongtiao,getResources().getString(R.string.aircondition_item));
		itemsList.add(beanaircontrol);
		
		IconNameBean beanadapterPlunin = new IconNameBean(R.drawable.chazuo,getResources().getString(R.string.adapter_item));
		itemsList.add(beanadapterPlunin);
		IconNameBean beancurtain = new IconNameBean(R.drawable.chuanglian,getResources().getString(R.string.curtain_item));
		itemsList.add(beancurtain);
		IconNameBean beanwarm = new IconNameBean(R.drawable.beiyong,getResources().getString(R.string.warm_item));
		itemsList.add(beanwarm);
		
	}
	@Override
	protected void clean() {
	}

}
