/*
 * Shows a help image and title for binding or unbinding, chosen by the boolean "status" extra:
 * true gives the unbinding pair and false gives the binding pair.
 */
package com.telretra.sojourn;

import android.os.Bundle;
import android.widget.ImageView;

/**
 * 类描述：如何绑定/解绑
 */
public class HowToBindingActivity extends BaseQueryActivity {
    private ImageView imageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_binding_activity);
        imageView = (ImageView)findViewById(R.id.img_binding);
        // Without a "status" extra, neither the image nor the title is set.
        if(getIntent().hasExtra("status")){
            if(getIntent().getBooleanExtra("status",false)){
                imageView.setImageResource(R.drawable.how_to_unbinding);
                setTitleAndBackButton(getString(R.string.how_to_unbinding_title),true);
            }else{
                imageView.setImageResource(R.drawable.how_to_binding);
                setTitleAndBackButton(getString(R.string.how_to_binding_title),true);
            }
        }
    }

}
