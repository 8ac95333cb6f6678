/*
 * A progress dialog for the software update, shown over the Main activity, whose content is the
 * softupdate_progress layout set in onCreate.
 */
package com.Ixteza;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.velsaria.app.Main;
import com.velsaria.app.R;

public class UpdataProgress extends Dialog {	
	private Context context;
	Main mainactivity;
	
	 /**
	  * The int goes to Dialog's constructor as a theme resource; the layout itself is chosen in
	  * onCreate.
	  */
	 public UpdataProgress(Main mainactivity, int layoutId) {
	        super(mainactivity, layoutId);
	        this.mainactivity = mainactivity;
	   }

	 protected void onCreate(Bundle savedInstanceState){
	 	super.onCreate(savedInstanceState);
	 	setContentView(R.layout.softupdate_progress);
	 }
}
