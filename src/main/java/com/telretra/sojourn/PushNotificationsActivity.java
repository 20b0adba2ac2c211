/*
 * Shows the current agent's push-notification history as a paged pull-to-refresh list built on
 * RefershListActivity. onActivityStart triggers the first refresh, ajaxReq posts the page request,
 * and callbackSuccess parses Total and List. It then either replaces the adapter rows (refresh) or
 * appends them (load more), and updates the footer. Each row keeps a JSON operation in its tag
 * text, which onItemClick parses to open a customer detail screen or switch MainActivity to its
 * third tab. State is shared through the static instance fields of this and other activities.
 */
package com.telretra.sojourn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.RefershListActivity;
import com.telretra.sojourn.entity.PushEntity;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsActivity extends RefershListActivity implements
		AdapterView.OnItemClickListener {
	@Override
	public int setRootLayout() {
		return R.layout.comm_refershlist;
	}

	/**
	 * Set in onCreate so other screens can reach the running list; nothing here resets it.
	 */
	public static PushNotificationsActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
	}

	@Override
	public void onActivityStart() {
		// The flag passed is true only when the intent carries the extra "from" with the value
		// "push".
		if (this.getIntent().hasExtra("from")
				&& this.getIntent().getExtras().getString("from")
						.equals("push"))
			setTitleAndBackButton("消息中心", true);
		else
			setTitleAndBackButton("消息中心", false);

		// Loads the first page as soon as the screen starts, before any pull gesture.
		onRefresh();

		getmListView().setOnItemClickListener(this);
	}

	@Override
	public QuickAdapter setAdapter(QuickAdapter adapter) {
		return new QuickAdapter<PushEntity>(aty,
				R.layout.push_notifications_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, PushEntity item) {
				helper.setText(R.id.title, item.pushTitle);
				helper.setText(R.id.time, item.pushTime);
				helper.setText(R.id.content, item.pusherContent);
				// The tag view carries the raw operation JSON that onItemClick reads back from the
				// row view.
				helper.setText(R.id.tag, item.operateObject);

				// A row with no title also hides its divider line, so no empty header band is
				// left.
				if (StringUtil.empty(item.pushTitle)) {
					helper.setVisible(R.id.title, false);
					helper.setVisible(R.id.line_view, false);
				} else {
					helper.setVisible(R.id.title, true);
					helper.setVisible(R.id.line_view, true);
				}
			}
		};
	}

	@Override
	public void ajaxReq() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The request is keyed by the agent's telephone as alias; page and rows come from the base
		// class's paging state.
		map.put("alias", GlobalApplication.CURRENT_USER.agentTel);
		map.put("pushSystem", "yytkgj");
		map.put("pageNum", page);
		map.put("rowsDisplayed", rows);

		ajax(Define.URL_GET_PUSH_NOTIFICATION_LIST, map, false);

	}

	@Override
	protected void callbackSuccess(String url, String result) {
		super.callbackSuccess(url, result);

		// Responses are told apart by URL prefix; other URLs are left to the base class call
		// above.
		if (url.startsWith(Define.URL_GET_PUSH_NOTIFICATION_LIST)) {
			try {
				JSONObject json = new JSONObject(result);

				// Concatenating with an empty string lets Total be parsed whether the JSON holds a
				// number or a numeric string.
				total = Integer.parseInt(json.get("Total") + "");

				List<PushEntity> pushs = JSONHelper.parseCollection(
						((JSONArray) json.get("List")).toString(),
						ArrayList.class, PushEntity.class);

				// A refresh replaces all rows and a load-more appends; each path stops its own
				// list animation.
				if (loadType == LOAD_REFRESH) {
					getmAdapter().addAllBeforeClean(pushs);

					// Only when the switcher's second child is not visible is the content shown
					// and the message badge cleared.
					if (switcher.getChildAt(1).getVisibility() != View.VISIBLE) {
						showContent();
						initMessageCount();
					}

					getmListView().stopRefresh();
				} else {
					getmAdapter().addAll(pushs);

					getmListView().stopLoadMore();
				}

				getmListView().setRefreshTime("刚刚");

				// Footer example: Total 8 with rows 10 disables load more and blanks the footer.
				// Total 25 with 10 rows loaded shows "还有15条数据". Total 20 with 20 loaded shows
				// "没有了".
				if (total < rows) {
					getmListView().setFooterText("");
					getmListView().setPullLoadEnable(false);
				} else {
					getmListView().setPullLoadEnable(true);

					if (total - getmAdapter().getCount() > 0)
						getmListView().setFooterText(
								"还有" + (total - getmAdapter().getCount())
										+ "条数据");
					else
						getmListView().setFooterText("没有了");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Zeroes and hides MainActivity's message badge and records unread messages as read; does
	 * nothing if MainActivity is not running, and any exception is silently dropped.
	 */
	private void initMessageCount() {
		try {
			if (MainActivity.instance != null) {
				MainActivity.instance.messageBtn.setText("0");
				MainActivity.instance.messageBtn.setVisibility(View.INVISIBLE);

				GlobalApplication.sharePreferenceUtil.setUnReadInfoIsRead(true);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the operation from the clicked row's tag view rather than from the adapter item;
		// an empty tag means the row has no action.
		String tag = ((TextView) view.findViewById(R.id.tag)).getText()
				.toString();

		if (StringUtil.empty(tag)) {
			return;
		}

		try {
			// Both operateId and operateType must be present; a missing key throws JSONException,
			// which is logged, and nothing opens. An unrecognised type also does nothing.
			JSONObject operation = new JSONObject(tag);
			String houseId = operation.getString("operateId");
			String type = operation.getString("operateType");

			if ("salesCustomerDetail".equals(type)) {
				Intent intent = new Intent(PushNotificationsActivity.this,
						HouseSalersFollowActivity.class);
				intent.putExtra("houseId", houseId);
				intent.putExtra("roletype", "HouseSale");
				startActivity(intent);
			} else if ("projectCommissionerCustomerDetail".equals(type)) {
				Intent intent = new Intent(PushNotificationsActivity.this,
						HouseCustomerFollowActivity.class);
				intent.putExtra("roletype", "ProjectSale");
				intent.putExtra("houseId", houseId);
				startActivity(intent);
			} else if ("teamLeaderCustomerDetail".equals(type)) {
				Intent intent = new Intent(PushNotificationsActivity.this,
						HouseCustomerFollowActivity.class);
				intent.putExtra("roletype", "ProjectSale");
				intent.putExtra("houseId", houseId);
				intent.putExtra("isLeader", true);
				startActivity(intent);
			} else if ("livingApplyCustomerDetail".equals(type)) {// 生活家申请
				Intent intent = new Intent(PushNotificationsActivity.this,
						HouseCustomer_Liv_OverSeaActivity.class);
				intent.putExtra("roletype", "ProjectSale");
				intent.putExtra("houseId", houseId);
				// The same screen serves two application kinds, told apart by customerId 2 here
				// and 3 below.
				intent.putExtra("customerId", 2);
				startActivity(intent);
			} else if ("overseaApplyCustomerDetail".equals(type)) {// 海外申请
				Intent intent = new Intent(PushNotificationsActivity.this,
						HouseCustomer_Liv_OverSeaActivity.class);
				intent.putExtra("roletype", "ProjectSale");
				intent.putExtra("houseId", houseId);
				intent.putExtra("customerId", 3);
				startActivity(intent);
			} else if ("timeOutList".equals(type)) {

				// With MainActivity alive, clicks its third tab, refreshes the overtime list if
				// that screen exists, then selects "tab_3" by tag.
				if (MainActivity.instance != null) {
					MainActivity.instance.main_tab_3.performClick();
					if (SalerOutOfTimeListActivity.instance != null) {
						// 刷新超时客户列表
						SalerOutOfTimeListActivity.instance.checkRoleType();
					}
					// 切换tab
					MainActivity.instance.tabHost.setCurrentTabByTag("tab_3");

				} else {
					// MainActivity不存在时，从启动页重新打开应用
					openStartActivity(PushNotificationsActivity.this);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 启动app的启动页面（StartActivity）
	 * 
	 * @param context
	 * @see PushNotificationsActivity#onItemClick(AdapterView, View, int, long)
	 */
	private void openStartActivity(Context context) {
		// Builds a launcher-style MAIN/LAUNCHER intent aimed at StartActivity; NEW_TASK lets it
		// start from any context and RESET_TASK_IF_NEEDED behaves like a tap on the app icon.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setClass(context, StartActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
