/*
 * Base task that shows a loading dialog before running, dismisses it when done, and then passes
 * the result to the subclass's dealOnPostExecute. setContext must be called before execute,
 * because the dialog is only created when a context is set.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.AsyncTask;

import com.weldera.bhu.R;
import com.weldera.bhu.ui.PDProgressDialog;

public abstract class LoadAsy extends AsyncTask<Void, Void, String>{

	public LoadAsy (){
		super();
	}

	Context ctx ;
	String msg = "";
	
	PDProgressDialog loadingProgress;
	

	public void setContext (Context mctx,String mmsg){
		 ctx = mctx ;
		 msg = mmsg ;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(ctx != null){
			// A null or empty message falls back to the default loading text.
			loadingProgress = new PDProgressDialog(ctx,R.style.LoadingDialog).setMessage(msg == null || msg.equalsIgnoreCase("") ? ctx.getString(R.string.loading) : msg);
			loadingProgress.show();
		}
	}
	  protected String doInBackground(Void... params) {
		  return null;
	    }
	
	@Override
	protected void onPostExecute(String result) {	
		super.onPostExecute(result);
		if(loadingProgress != null){
			loadingProgress.dismiss();
		}
		dealOnPostExecute(result);
	}
	 public abstract void dealOnPostExecute(String result) ;
}
