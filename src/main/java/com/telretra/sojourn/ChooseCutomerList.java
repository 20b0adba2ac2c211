/*
 * Project picker that requests a page of projects with customer counts, lists each project with
 * its total, and returns the chosen project, search keyword and "my follow" flag to the caller
 * with result code 210. onActivityStart reads the current selection and keyword from the extras,
 * turns off pull refresh and load-more, and starts a load through onRefresh. callbackSuccess
 * stores the parsed page in temp, which both the adapter and onItemClick depend on. Users with the
 * teamLeader or xmzy role also get a header row that toggles the "my follow" filter.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.RefershListActivity;
import com.telretra.sojourn.entity.TimeOutCustomerEntity;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseCutomerList extends RefershListActivity implements AdapterView.OnItemClickListener{

	/**
	 * projectId of the checked project, or empty when none is checked; convert and onItemClick
	 * both compare it by equals against each entity's projectId.
	 */
	private String selectedId = "";
	private String keyword = "";
	private String projectName = "";
	
	/**
	 * Holds only the most recently parsed response, and onItemClick indexes it by row position.
	 */
	private List<TimeOutCustomerEntity> temp;
	//1：代表我的跟进
	private int isSelMyFollow = 0;
	@Override
	public void onActivityStart() {
		setTitleAndBackButton("项目楼盘", true);
		keyword = getIntent().getExtras().getString("keyword");
		// Fills the search box and puts the cursor at the end; for example, keyword "abc" gives
		// cursor position 3, while an empty keyword gives text "" and position 0.
		aq.id(R.id.edit_keyword).text(StringUtil.notEmpty(keyword) ? keyword : "").getEditText().setSelection(StringUtil.notEmpty(keyword) ? keyword.length() : 0);
		
		getmListView().setPullLoadEnable(false);
		getmListView().setPullRefreshEnable(false);
		getmListView().setOnItemClickListener(this);
		
		selectedId = getIntent().getExtras().getString("selectedId");
		projectName = getIntent().getExtras().getString("projectName");
		// selectedId and projectName are read before this load, so rows built from the response
		// can already show the check mark on the current project.
		onRefresh();
		
		// AQuery finds doSearch by name when the button is clicked, so the method must stay public
		// and keep a single View parameter.
		aq.id(R.id.btn_search).clicked(aty, "doSearch");
		
        boolean isLeader = GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader");
        boolean isProject = GlobalApplication.sharePreferenceUtil.getAgentRoles("xmzy");
		// The header added here shifts list positions, which onItemClick corrects for using
		// getHeaderViewsCount.
		if(isLeader||isProject) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.sel_my_follow_customer_search, null);
            getmListView().addHeaderView(headerView);

            //设置image是否可见
            if(getIntent().hasExtra("isMyfollow")) {
                // When the extra is present, getIntExtra still falls back to 0 if it holds no int
                // value.
                isSelMyFollow = getIntent().getIntExtra("isMyfollow",0);
            }
            if(isSelMyFollow==1) {
                aq.id(R.id.my_follow_cus_img).visible();
            }else{
                aq.id(R.id.my_follow_cus_img).gone();
            }
        }
	}

	/**
	 * Toggles the "my follow" filter. Turning it on returns to the caller at once through doSearch
	 * with isMyfollow 1. Turning it off only hides the image, so the 0 is sent at the next
	 * doSearch.
	 */
	public void SelMyFollowCustomer(View view) {
        if(isSelMyFollow==0) {
            isSelMyFollow=1;
            aq.id(R.id.my_follow_cus_img).visible();

            doSearch(view);
        }else {
            isSelMyFollow=0;
            aq.id(R.id.my_follow_cus_img).gone();
        }
    }

	@SuppressWarnings("unchecked")
	@Override
	protected void callbackSuccess(String url,
			String responseMessage) {
		try {
			// If parsing or any later step throws, the exception is printed and the list is left
			// as it was.
			temp=JSONHelper.parseCollection(responseMessage, ArrayList.class, TimeOutCustomerEntity.class);
			// loadType 0 is handled as a refresh that replaces the rows; any other value appends
			// the page.
			if(loadType==0){
				getmListView().stopRefresh();;
				getmAdapter().addAllBeforeClean(temp);
				// The switcher moves to the list child only if that child is not already visible.
				if(switcher.getChildAt(1).getVisibility()!=View.VISIBLE) {
					switcher.setDisplayedChild(1);
				}
			}else{
				getmListView().stopLoadMore();
				getmAdapter().addAll(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The headers come first: the list's own, and "my follow" only for teamLeader or xmzy.
		position = position - getmListView().getHeaderViewsCount();
		// Negative values mean a header was tapped; for example, with two headers, raw position 2
		// becomes 0, the first project.
		if(position < 0) return ;
		TimeOutCustomerEntity entity = temp.get(position);
		// Tapping the project that is already selected clears the selection and keeps the screen
		// open. Tapping any other project selects it and returns to the caller straight away.
		if(StringUtil.notEmpty(selectedId) && selectedId.equals(entity.projectId)){
			selectedId = "";
			projectName = "";
			getmAdapter().notifyDataSetChanged();
		}else{
			selectedId = entity.projectId;
			getmAdapter().notifyDataSetChanged();
			projectName = entity.projectName ;
			// Total batches is sevenDay plus fifteenDay; for example, "3" and "4" give 7.
			// Integer.parseInt throws if either value is not a plain integer.
			int count = Integer.parseInt(entity.sevenDay)+Integer.parseInt(entity.fifteenDay);
			total= count ;
			doSearch(null);
		}
	}
	
	
	/**
	 * The view argument is never read, which is why callers can pass null. The keyword is trimmed,
	 * and the current selection is returned even when it is empty.
	 */
	public void doSearch(View view) {
		keyword = aq.id(R.id.edit_keyword).getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("selectedId", selectedId);
		intent.putExtra("keyword",StringUtil.empty(keyword)?"" : keyword );
		intent.putExtra("projectName", projectName);
        intent.putExtra("isMyfollow",isSelMyFollow);
		setResult(210, intent);
		finish();
	}

	@Override
	public QuickAdapter setAdapter(
			QuickAdapter adapter) {
		return new QuickAdapter<TimeOutCustomerEntity>(aty,R.layout.choose_house_item) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					TimeOutCustomerEntity item) {
				helper.setText(R.id.search_house_name_tv, item.projectName);
				
				// Uses the same sevenDay plus fifteenDay sum as onItemClick; for example, 3 and 4
				// show "累计7批用户".
				int count = Integer.parseInt(item.sevenDay)+Integer.parseInt(item.fifteenDay);
				helper.setText(R.id.search_house_details_tv, "累计"+count+"批用户");
				// The shared row layout has two count views that this screen does not fill, so
				// both are hidden.
				helper.setVisible(R.id.search_house_count_tv, false);
				helper.setVisible(R.id.noAllotCount_tv, false);
				if(StringUtil.notEmpty(selectedId) && selectedId.equals(item.projectId)){
					helper.setVisible(R.id.item_img, true);
				}else{
					// INVISIBLE rather than GONE keeps the image's space, so rows with and without
					// the mark line up.
					helper.getView(R.id.item_img).setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	@Override
	public void ajaxReq() {
		// Builds a path such as "<version>.json?token=T&pageNum=1&rowsDisplayed=10" from the
		// inherited page and rows values.
		String path = Define.getVerName(aty)+".json?token="+GlobalApplication.CURRENT_USER.agentToken+"&pageNum="+page+"&rowsDisplayed="+rows;
		ajax(Define.URL_SALER_OUTTIME_CUSTOMER_SERACH + path, null,false);
	}
	
	@Override
	public int setRootLayout() {
		return R.layout.search_outtime_customer;
	}
}
