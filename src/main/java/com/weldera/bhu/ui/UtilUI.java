/*
 * Holds a static helper that shows a short toast with the given message.
 */
package com.weldera.bhu.ui;

import android.content.Context;
import android.widget.Toast;

public class UtilUI {
	
	public static void startActivity(){
		
	}
	
	 public static void showToast(Context ctx,String errorStr){
       Toast.makeText(ctx, errorStr, Toast.LENGTH_SHORT).show();
	 }
	 
	 
}
