/*
 * Customer signing detail screen; its onCreate adds nothing to the base activity's creation.
 */
package com.telretra.sojourn;

import android.os.Bundle;

/**
 * 客户签约详情
 */
public class ShowCustomerSignDetailActivity extends BaseQueryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
