/*
 * Parameter read request: each tag name in the list given to setParams becomes an empty element in
 * the body, in list order.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class ParamGetMsg extends BaseMsg {
	ArrayList<String> getParamsTagsList;
	public ParamGetMsg(int sqsId) {
		super(Const.MSG_PU_GET_REQ, sqsId);
	}
	
	public void setParams(ArrayList<String> paramsTag){
		getParamsTagsList=paramsTag;
	}

	@Override
	void setBodyXML(XmlSerializer serializer) {
		try {
			// A null or empty list leaves the body empty; a list of "A" and "B" yields an empty A
			// element, then an empty B element.
			if(getParamsTagsList!=null&&getParamsTagsList.size()>0){
				for(int i=0;i<getParamsTagsList.size();i++){
					serializer.startTag(null, getParamsTagsList.get(i));
					serializer.endTag(null, getParamsTagsList.get(i));
				}
			}
		} catch (IOException e) {
		}
	}


}
