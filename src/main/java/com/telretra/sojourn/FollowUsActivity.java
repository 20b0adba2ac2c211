/*
 * Shows a follow-us screen whose image height is scaled from the screen width. In preview builds
 * it also shows the version name with a trial-build label.
 */
package com.telretra.sojourn;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.util.CommonUtil;

public class FollowUsActivity extends BaseQueryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_us);
		setTitleAndBackButton("关注我们",true);
		
		ImageView imageView=(ImageView) findViewById(R.id.image);
		double screenWith= CommonUtil.ScreenHelper.screenWidth();
		double heightRatio=0.6756393001345895;
		// The height is the width divided by the ratio, so a 1080px-wide screen gives an image
		// about 1598px tall.
		double imageHeight=screenWith/heightRatio;
		ViewGroup.LayoutParams para; 
		para = imageView.getLayoutParams();  
		para.height = (int) imageHeight;  
		if(Define.isPreview){
			// Inside this branch isPreview is true, so the trial suffix is always added.
			aq.id(R.id.versionName).text("版本号："+ Define.getVerName(this)+ (Define.isPreview?"(体验版)":"") );
			aq.id(R.id.versionName).visible();
		}
		
	}
}
