/*
 * Shows a QR code screen and sets the image height from the screen width minus 40dp of padding.
 */
package com.telretra.sojourn;

import android.os.Bundle;

import com.telretra.sojourn.util.CommonUtil;
import com.telretra.sojourn.util.DisplayUtil;

public class DimensionalCodeActivity extends BaseQueryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_erweima);
        aq.id(R.id.topbar_title).text("二维码");
        // The 40dp padding is converted to pixels at the screen's density, so the space left
        // beside the image stays the same physical size on any screen.
        int padding = DisplayUtil.dip2px(40f, CommonUtil.ScreenHelper.density());
        int width = CommonUtil.ScreenHelper.screenWidth() - padding;
        aq.id(R.id.image).height(width,false);

    }
}
