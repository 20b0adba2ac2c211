/*
 * onCreate runs four hooks in a fixed order (setContentView, initViews, initListeners, initData),
 * all empty here for subclasses to override.
 */
package com.telretra.sojourn;

import android.os.Bundle;

public class TempleBaseActivity extends BaseQueryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		initViews();
		initListeners();
		initData();
	}
	
	public void setContentView(){
		
	}
	
	public void initViews(){
		
	}
	
	public void initListeners(){
		
	}
	
	public void initData(){
	}
}
