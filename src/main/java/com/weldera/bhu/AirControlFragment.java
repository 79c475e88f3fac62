/*
 * Panel that lists air conditioners as a paged grid of buttons and sends on or off commands for
 * the selected one. On first show LoadDataTsk requests IE_Aircondition_Status and polls the shared
 * message queue for the reply; on success it fills airConditionList and itemList and posts message
 * 1, so myHandler builds the pages and shows the current name. Grid clicks and page scrolls keep
 * curIdx, an index into airConditionList, in step with the per-page highlight. The on button sends
 * the selected device's number and the off button that number plus one.
 */
package com.weldera.bhu;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.adapter.ItemBtnGridAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.SwicherOpearationAsyn;
import com.weldera.bhu.model.SwicherType;
import com.weldera.bhu.model.saxparser.GetParamMsgHandler;
import com.weldera.bhu.model.xmlMessage.ParamGetMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.gridviewScroll.PageControlView;
import com.weldera.bhu.ui.gridviewScroll.ScrollLayout;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * the air conditioner control panel
 *
 */
public class AirControlFragment extends Fragment implements   View.OnClickListener{

	/**
	 * Application context, used to build the grid pages and their adapters.
	 */
	Context ctx;

	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	ArrayList<SwicherType> airConditionList;
	
	/**
	 * One map per air conditioner, keyed "name"; null until the first load, which is how
	 * onCreateView decides whether to load.
	 */
	List<Map> itemList;
	/**
	 * Page last handled by onScreenChange.
	 */
	int lastIdx;
	TextView lightName;
	View parentView;
	Button offBtn,onBtn;//on off
	ImageView lightImg;
	/**
	 * Buttons per page and grid columns; static, so every instance shares it. generateItemView
	 * sets it to the item count capped at 4.
	 */
	public static float LIGHT_SIZE=4;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ctx=this.getActivity().getApplicationContext();
	}
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView=inflater.inflate(R.layout.fregment_light_control, container,false);
		lightName=(TextView)parentView.findViewById(R.id.lightname);
		onBtn=(Button)parentView.findViewById(R.id.onBtn);
		offBtn=(Button)parentView.findViewById(R.id.offBtn);
		pageControl=(PageControlView)parentView.findViewById(R.id.pageControl);
		mScrollLayout=(ScrollLayout)parentView.findViewById(R.id.itemsScrollLayout);
		lightImg=(ImageView)parentView.findViewById(R.id.lightStatus);
		lightImg.setImageResource(R.drawable.air_off);
		// A list kept from an earlier load rebuilds the view without a new request; an empty kept
		// list does neither.
		if(itemList==null){
			LoadDataTsk task=new LoadDataTsk();
			task.execute();
		}else if(itemList!=null&&itemList.size()>0){
			Message msg=Message.obtain(myHandler);
			msg.what=1;
			msg.sendToTarget();
		}	
		return parentView;
	}
	
	
	/**
	 * load data from server
	 *
	 */
	public class LoadDataTsk extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String result=null;
			boolean isfinsh=false;
			BHUApplication.getInstance().getConnect();
			ParamGetMsg camListMsg=new ParamGetMsg(Tools.gernarateSqcId());
			ArrayList<String> camparams=new ArrayList<String>();
			camparams.add("IE_Aircondition_Status");
			camListMsg.setParams(camparams);
			MessageQueenManager.getInstance().addReqMessage(camListMsg);
			long time=System.currentTimeMillis();
			// Polls every 100 ms until a reply with this sequence number appears or more than
			// Const.MAX_SHORT_TIME ms have passed; on timeout null is returned.
			while(!isfinsh){
				result=MessageQueenManager.getInstance().searchSqcId(camListMsg.getSqueencNo());
				if(result!=null){
					isfinsh=true;
				}else{
					long timenow=System.currentTimeMillis();					 
					if((timenow-Const.MAX_SHORT_TIME)>time){
						isfinsh=true;
					}
				}	
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				try {
					//new a SAXParserFactory object.
					SAXParserFactory saxFac = SAXParserFactory.newInstance();
			        //new a SAXParser object.
			        SAXParser sp = saxFac.newSAXParser();
			        //get a handler of the SAXParser. 
			        XMLReader xmlReader = sp.getXMLReader();
			        //external entities resolve to nothing
			        xmlReader.setEntityResolver(new EntityResolver() {
			        	@Override
			        	public InputSource resolveEntity(String publicId, String systemId) {
			        		return new InputSource(new StringReader(""));
			        	}
			        });
			        GetParamMsgHandler qqhandler=new GetParamMsgHandler();
			        xmlReader.setContentHandler(qqhandler);
					
			        StringReader r=new StringReader(result);
			        xmlReader.parse(new InputSource(r));
			        
			        if(qqhandler.getErrorcode()==0){
			        	// Replaced on each successful load, never appended to.
			        	itemList=new ArrayList<Map>();
			        	airConditionList=qqhandler.getAirconditionList();
			        	if(airConditionList!=null&&airConditionList.size()>0){
			        		for(int i=0;i<airConditionList.size();i++){
			        			Map<String,Object> temp=new HashMap<String,Object>();
			        			temp.put("name", airConditionList.get(i).getName());
			        			itemList.add(temp);
			        		}
			        	}
			        	Message msg=Message.obtain(myHandler);
						msg.what=1;
						msg.sendToTarget();
			        }else{
						// Message 0 falls to myHandler's default case, so an error reply leaves
						// the panel unchanged.
						Message msg=Message.obtain(myHandler);
						msg.what=0;
						myHandler.sendMessage(msg);
			        }
					
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					// A malformed reply is only logged and posts no message.
					e.printStackTrace();
				} catch (IOException e) {
				}				
			}else{
				Message msg=Message.obtain(myHandler);
				msg.what=0;
				myHandler.sendMessage(msg);
			}
		}
		
	}
	
	/**
	 * build the paged grid of air conditioner buttons
	 */
	private void generateItemView(){
		// Fewer than 4 items shrinks the columns to the item count, e.g. 2 items give 2 columns.
		if(itemList!=null&&itemList.size()<4){
			LIGHT_SIZE=(float)(itemList.size()*1.0);
		}else{
			LIGHT_SIZE=4;
		}
		addListener();
		//add the page view.First Calculate the page number
		int pageNo=(int)Math.ceil(airConditionList.size()/LIGHT_SIZE);
		for (int i = 0; i < pageNo; i++) {
			GridView appPage = new GridView(ctx);
			// Each page's adapter gets the full list plus its page index i.
			appPage.setAdapter(new ItemBtnGridAdapter(ctx, itemList,i));
			appPage.setNumColumns((int)LIGHT_SIZE);
			appPage.setGravity(Gravity.CENTER);
			appPage.setVerticalSpacing(10);
			appPage.setOnItemClickListener(onGridItenlistener);
			appPage.setBackgroundResource(R.color.transparent);
			appPage.setSelector(R.color.transparent);
			LinearLayout.LayoutParams layPar=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layPar.gravity=Gravity.CENTER;
			mScrollLayout.addView(appPage,layPar);
			// Each pass sets the first page's selection to curIdx if it lies there, matching the
			// name shown for curIdx.
			GridView grid = (GridView) mScrollLayout
					.getChildAt(0);
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid
					.getAdapter();
			adp.setCurIdx(curIdx<LIGHT_SIZE?curIdx:-1);
			adp.notifyDataSetChanged();		}  	
			//scrollview init and add listener
			pageControl.bindScrollViewGroup(mScrollLayout, onScreenChange);
	}

	private void addListener(){
		offBtn.setOnClickListener(this);
		onBtn.setOnClickListener(this);
	}
	/**
	 * Message 1 builds the pages, then shows the name at curIdx, which starts at 0, so the first
	 * air conditioner is shown first.
	 */
	Handler myHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				generateItemView();
				showAirCondition(curIdx);
				break;

			default:
				break;
			}
		}
		
	};
	

	/**
	 * Show the selected air conditioner's name.
	 * @param idx
	 */
	int curIdx;
	/**
	 * An out-of-range idx leaves both the label and curIdx unchanged.
	 */
	private void showAirCondition(int idx) {
		if(airConditionList!=null&&airConditionList.size()>idx){
			SwicherType light=airConditionList.get(idx);
			lightName.setText(light.getName());
			curIdx=idx;
		}
	}
	
	/**
	 * grid item click listener
	 * 
	 */
	
	public AdapterView.OnItemClickListener onGridItenlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position counts within the visible page; the list index is page × LIGHT_SIZE +
			// position, e.g. page 1, position 2 with 4 per page gives 6.
			GridView grid = (GridView) mScrollLayout
					.getChildAt(pageControl.getCurrentPageIdx());
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid
					.getAdapter();
			adp.setCurIdx(position);
			adp.notifyDataSetChanged();
			System.out.println("position="+(int)(pageControl.getCurrentPageIdx()*LIGHT_SIZE+ position));
			
			int i=(int)(pageControl.getCurrentPageIdx()*LIGHT_SIZE+ position);
			if(itemList!=null&&itemList.size()>0){
				// Empty slots past the last item change nothing.
				if(itemList.size()>i){
					showAirCondition(i);
				}
			}
			
		}

	};
	
	/**
	 * page action change listener
	 */
	PageControlView.updateItemPage onScreenChange  = new PageControlView.updateItemPage() {
		public void onscrollpage(int page) {
			// Acts only when the page has changed; it clears that page's highlight, then marks
			// curIdx again if it lies on the page pageControl reports, e.g. curIdx 5 with 4 per
			// page gives slot 1 on page 1.
			if (page != lastIdx) {
				GridView grid = (GridView) mScrollLayout.getChildAt(page);
				ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
				adp.setCurIdx(-1);
				adp.notifyDataSetChanged();
				
				int itempostion=(int)(curIdx-pageControl.getCurrentPageIdx()*LIGHT_SIZE);
				if(itempostion>=0&&itempostion<LIGHT_SIZE){					
					adp.setCurIdx(itempostion);
					adp.notifyDataSetChanged();
				}
				
				lastIdx = page;
			}
		}		
	};
	@Override
	public void onClick(View v) {
		// No command is sent before data has loaded.
		if(itemList!=null&&itemList.size()>0){
			if(v.getId()==R.id.offBtn){
				// Off sends the selected device's number plus one, on sends the number itself;
				// e.g. number 10 sends 11 to switch off.
				int num=airConditionList.get(curIdx).getNum()+1;
				SwicherOpearationAsyn asyn = new SwicherOpearationAsyn(num);
				asyn.execute();
				// The icon changes at once, without waiting for the command's result.
				lightImg.setImageResource(R.drawable.air_off);
			}
			if(v.getId()==R.id.onBtn){
				int num=airConditionList.get(curIdx).getNum();
				SwicherOpearationAsyn asyn = new SwicherOpearationAsyn(num);
				asyn.execute();
				lightImg.setImageResource(R.drawable.air_on);
			}
		}		
	}	

}
