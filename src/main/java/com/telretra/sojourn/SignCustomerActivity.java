/*
 * Loads one signing record by applyId, then shows it either as a read-only summary, when the deal
 * is frozen, or as an editable form that is posted back to the server. callbackSuccess parses the
 * response into signDetailEntity, dealEntity, houseTypeEntities and payTypeData, and only then
 * calls initData, which builds whichever layout applies. In the form, picking a house type or a
 * customer source copies that house type's commission rate and extra fee into the fee fields, and
 * text watchers keep the number fields to two decimals and recompute the estimated total. New
 * photos pass through Bimp's static lists: onActivityResult appends paths to Bimp.drr, loading()
 * shrinks them into Bimp.bmp on a worker thread, and GridAdapter shows server pictures first, then
 * the new bitmaps, then an add cell. Sign reads the form, the saved JPEG files and the remaining
 * server picture names into one request.
 */
package com.telretra.sojourn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.CommonAdapter;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.dialog.SignSuccessTipsDialog;
import com.telretra.sojourn.entity.CommissionEntity;
import com.telretra.sojourn.entity.DealEntity;
import com.telretra.sojourn.entity.HouseTypeEntity;
import com.telretra.sojourn.entity.SignDetailEntity;
import com.telretra.sojourn.popupwindow.CommonSelectListPopWin;
import com.telretra.sojourn.util.Bimp;
import com.telretra.sojourn.util.CommonUtil;
import com.telretra.sojourn.util.DensityUtil;
import com.telretra.sojourn.util.ImageFileUtils;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.NoScollList;
import com.telretra.sojourn.xs.view.base.NoScrollGridView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SignCustomerActivity extends BaseQueryActivity {
	private GridView payTypeGridView = null;
	/**
	 * Index into payTypeData of the highlighted payment cell. For an existing deal it comes from
	 * indexOf, so a saved method missing from the list gives -1 and no cell is highlighted.
	 */
	private int checkPosition = 0;
	/**
	 * Written by the payment grid's convert whenever it draws the checked cell, so it follows
	 * checkPosition after each redraw. Sign refuses to submit while it is empty.
	 */
	private String payType = "";
	public ArrayList<String> list = new ArrayList<String>();
	/**
	 * Target file of the last camera request; onActivityResult adds it to Bimp.drr when the camera
	 * returns RESULT_OK.
	 */
	private String path = "";
	private static final int TAKE_PICTURE = 0;
	private SignDetailEntity signDetailEntity = new SignDetailEntity();// 签约数据
	private DealEntity dealEntity = new DealEntity();// 成交数据
	private String projectId;
	private List<HouseTypeEntity> houseTypeEntities = new ArrayList<HouseTypeEntity>();// 项目户型
	private List<HouseTypeEntity> areaEntities = new ArrayList<HouseTypeEntity>(); // 客户来源
	/** 收佣结构列表 */
	private QuickAdapter<CommissionEntity> feeQuickAdapter;
	/** 分佣结构列表 */
	private QuickAdapter<CommissionEntity> commissionQuickAdapter;
	private CommonAdapter<String> adapter;
	private NoScollList feeNoScollList;
	private NoScollList commissionNoScollList;
	/** 付款方式 */
	private List<String> payTypeData = new ArrayList<String>();
	private TextView houseTypeTextView;// 户型
	private TextView oddNumEdTextView;// 成交单号
	private EditText roomNumEditText;// 房间号
	private TextView signDateTextView;// 签约时间
	private TextView xflbTextView;// 新房列别
	private TextView houseNameTextView;// 楼盘名称
	private EditText signPriceEditText;// 签约价格
	private EditText areaEditText;// 建筑面积
	private EditText ownerNameEditText;// 业主名称
	private EditText remarkEditText;// 备注
	private TextView areaSelTextView; // 来源选择
	private EditText phoneEditText;
	private EditText feeRateEditText;// 收佣比例
	private EditText addFeeEditText;// 额外收佣
	private EditText allFeeEditText;// 预计总佣金
	private ScrollView scrollView;
	/**
	 * Names of pictures already on the server, split from dealEntity.dealPic on '#'. Both grids
	 * show them, and Sign joins what is left back with '#'.
	 */
	public ArrayList<String> picList = new ArrayList<String>();
	/** 待删除图片 */
	public ArrayList<String> delList = new ArrayList<String>();
	private String applyId; // 签约ID
	/**
	 * Chooses which rate pair of a house type fills the fee fields: commissionRate/commissionPrice
	 * when true, the channel pair when false. Sign sends it as channelType "0" or "1".
	 */
	private boolean isLocal = true; // true 为本地
	/**
	 * Index into houseTypeEntities of the current house type, used by SelectArea when the source
	 * changes and the rates must be refilled.
	 */
	private int houseTypePosition = 0; // 户型位置
	private GridAdapter photoAdapter;
	private Bitmap bm;
	/**
	 * Cap on server pictures plus new bitmaps; the add cell gets its icon only while their sum is
	 * below it.
	 */
	public int maxSel = 5;
	/**
	 * Filled in Sign by matching the displayed house type name; if no name matches, the value from
	 * an earlier call (or null) is sent.
	 */
	private String houseTypeId;
	private boolean canEdit = false;
	/** 不可编辑的时候用于显示图片 */
	private QuickAdapter<String> cannotEditAdaper;
	private float signPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_customer);
		setTitleAndBackButton(getString(R.string.show_sign_detail_title), true);
		// The form is not built here; initData runs only after the sign-data response arrives.
		applyId = getIntent().getStringExtra("applyId");
		loadData();
	}

	public void loadData() {
		// The query string is appended to the URL, which is why callbackSuccess matches responses
		// with startsWith and not equals.
		String url = Define.URL_GET_SIGN_DATA + "?token="
				+ GlobalApplication.sharePreferenceUtil.getAgent().agentToken
				+ "&applyId=" + this.applyId;
		ajax(url, null, true);
	}

	/**
	 * 初始化收佣列表
	 */
	private void initAdpater() {
		// Both lists use the same row layout and show "name:" beside the value. The NoScollList
		// fields must be found before this runs, which initCanNotEditData does first.
		feeQuickAdapter = new QuickAdapter<CommissionEntity>(this,
				R.layout.all_fee_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					CommissionEntity item) {
				helper.setText(R.id.title_tv, item.name + ":");
				helper.setText(R.id.fee_tv, item.value);
			}
		};
		feeNoScollList.setAdapter(feeQuickAdapter);
		commissionQuickAdapter = new QuickAdapter<CommissionEntity>(this,
				R.layout.all_fee_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					CommissionEntity item) {
				helper.setText(R.id.title_tv, item.name + ":");
				helper.setText(R.id.fee_tv, item.value);
			}
		};
		commissionNoScollList.setAdapter(commissionQuickAdapter);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Editable mode only: initData calls this before any field is filled, and every later line
		// there depends on these lookups.
		aq.id(R.id.sign_btn).gone();
		signPriceEditText = (EditText) findViewById(R.id.sign_price);
		signPriceEditText.setOnFocusChangeListener(oncFocusChangeListener);
		areaEditText = (EditText) findViewById(R.id.area);
		areaEditText.addTextChangedListener(areaTextWatcher);
		areaEditText.setOnFocusChangeListener(oncFocusChangeListener);
		feeRateEditText = (EditText) findViewById(R.id.fee_proportion);
		feeRateEditText.setOnFocusChangeListener(oncFocusChangeListener);
		addFeeEditText = (EditText) findViewById(R.id.fee_add);
		addFeeEditText.setOnFocusChangeListener(oncFocusChangeListener);
		allFeeEditText = (EditText) findViewById(R.id.all_fee);
		allFeeEditText.setOnFocusChangeListener(oncFocusChangeListener);
		phoneEditText = (EditText) findViewById(R.id.phone_number);
		phoneEditText.addTextChangedListener(phoneNumberTextWatcher);
		phoneEditText.setOnFocusChangeListener(oncFocusChangeListener);
		payTypeGridView = (GridView) findViewById(R.id.grid_view);
		oddNumEdTextView = (TextView) findViewById(R.id.odd_number);
		roomNumEditText = (EditText) findViewById(R.id.room_number);
		signDateTextView = (TextView) findViewById(R.id.sign_date);
		xflbTextView = (TextView) findViewById(R.id.xflb);
		houseTypeTextView = (TextView) findViewById(R.id.house_type);
		houseNameTextView = (TextView) findViewById(R.id.house_name);
		ownerNameEditText = (EditText) findViewById(R.id.owner_name);
		ownerNameEditText.setOnFocusChangeListener(oncFocusChangeListener);
		remarkEditText = (EditText) findViewById(R.id.remark);
		remarkEditText.setOnFocusChangeListener(oncFocusChangeListener);
		areaSelTextView = (TextView) findViewById(R.id.area_sel);
		// 添加默认来源
		HouseTypeEntity localEntity = new HouseTypeEntity();
		localEntity.houseTypeName = "本地";
		areaEntities.add(localEntity);
		HouseTypeEntity nationalEntity = new HouseTypeEntity();
		nationalEntity.houseTypeName = "全国";
		areaEntities.add(nationalEntity);
	}

	/**
	 * 初始化 gridview
	 */
	public void initGridAdapter() {
		// update() starts loading any paths already in Bimp.drr, so the grid fills in as bitmaps
		// arrive.
		photoAdapter = new GridAdapter(this);
		photoAdapter.update();
		NoScrollGridView noScrollGridView = (NoScrollGridView) findViewById(R.id.photo_grid_view);
		noScrollGridView.setAdapter(photoAdapter);
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The last cell is the add cell, at index picList.size() +
						// Bimp.bmp.size(); for example 2 server pictures and 1 new bitmap put it
						// at index 3.
						if (position == Bimp.bmp.size() + picList.size()) {
							// The picker may add only what is left after the server pictures: with
							// 2 server pictures it allows 3.
							Bimp.setMaxSel(5 - picList.size());
							try {
								Intent intent = new Intent(
										SignCustomerActivity.this,
										ImageGridActivity.class);
								startActivityForResult(intent, 550);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (position < picList.size()) {
							// The preview shows server pictures only; a new photo has none there.
							Intent intent = new Intent(
									SignCustomerActivity.this,
									PicturePreviewActivity.class);
							intent.putStringArrayListExtra("List", picList);

							// Grid positions below picList.size() line up with picList indexes, so
							// the position is passed unchanged. Taps on new-bitmap cells match
							// neither branch and do nothing.
							intent.putExtra("ID", position);
							SignCustomerActivity.this.startActivityForResult(
									intent, 510);
						}
					}
				});
	}

	/**
	 * 不可编辑时候 显示图片gridview
	 */
	public void initCanNotEditGridAdapter() {
		GridView gridView = (GridView) findViewById(R.id.accessory_grid_view);
		// Each picture is loaded from the image base URL plus its stored name, and sized as a
		// square a third of the screen width less 10dp.
		cannotEditAdaper = new QuickAdapter<String>(this, R.layout.item_published_grida) {
					@Override
					protected void convert(BaseAdapterHelper helper, String item) {
						helper.setImageUrl(R.id.item_grida_image,
								Define.URL_NEW_HOUSE_IMG + item);
						ImageView item_grida_image = helper
								.getView(R.id.item_grida_image);
						int width = (CommonUtil.ScreenHelper
								.screenWidth() / 3) - DensityUtil.dip2px(
								SignCustomerActivity.this, 10);
						item_grida_image.setLayoutParams(new LinearLayout.LayoutParams(
								width, width));
					}
				};
		gridView.setAdapter(cannotEditAdaper);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						showDealPic(position);
					}
				});
		// Relies on initData having filled picList before calling this.
		cannotEditAdaper.addAllBeforeClean(picList);
	}

	private void showDealPic(int position) {
		Intent intent = new Intent(this, PicturePreviewActivity.class);
		intent.putStringArrayListExtra("List", picList);
		intent.putExtra("ID", position);
		// Started without a result code, so deletions in the preview cannot reach picList in
		// read-only mode.
		intent.putExtra("no_del", true);
		startActivity(intent);
	}

	/**
	 * 初始化不可编辑界面
	 */
	private void initCanNotEditData() {
		// These lists must exist before initAdpater binds adapters to them.
		feeNoScollList = (NoScollList) findViewById(R.id.all_fee_list_view);
		commissionNoScollList = (NoScollList) findViewById(R.id.commission_list_view);
		initAdpater();
		aq.id(R.id.house_name_tv).text(dealEntity.estateName);
		aq.id(R.id.odd_number_tv).text(dealEntity.dealNo);
		aq.id(R.id.room_number_tv).text(dealEntity.roomNoStr);
		aq.id(R.id.house_type_tv).text(dealEntity.houseTypeName);
		aq.id(R.id.acreage_num_tv).text(dealEntity.squareBuilding
				+ getString(R.string.square_metre));
		aq.id(R.id.sign_price_tv).text(dealEntity.roomPriceTotal
				+ getString(R.string.yuan));
		aq.id(R.id.sign_date_tv).text(dealEntity.signTimeStr);
		aq.id(R.id.owner_name_tv).text(dealEntity.customerName);
		aq.id(R.id.phone_number_tv).text(dealEntity.customerMobile);
		aq.id(R.id.pay_type_tv).text(dealEntity.paymentMethod);
		aq.id(R.id.back_up_tv).text(StringUtil
				.notEmpty(dealEntity.remark) ? dealEntity.remark
				: getString(R.string.show_sign_detail_text24));
		// 分佣结构
		if (signDetailEntity.commissionUnion != null
				&& StringUtil.notEmpty(signDetailEntity.commissionUnion)) {
			try {
				List<CommissionEntity> commissionList = JSONHelper
						.parseCollection(signDetailEntity.commissionUnion,
								ArrayList.class, CommissionEntity.class);
				commissionQuickAdapter.addAllBeforeClean(commissionList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 收佣结构
		if (signDetailEntity.commissionSeller != null
				&& StringUtil.notEmpty(signDetailEntity.commissionSeller)) {
			// Same handling for the fee structure, which fills the list bound to feeQuickAdapter.
			try {
				List<CommissionEntity> commissionList = JSONHelper
						.parseCollection(signDetailEntity.commissionSeller,
								ArrayList.class, CommissionEntity.class);
				feeQuickAdapter.addAllBeforeClean(commissionList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initCanNotEditGridAdapter();
	}

	/**
	 * 初始化页面
	 */
	private void initData() {
		// Split before the mode is chosen so both grids see the same names: "a.jpg#b.jpg" gives
		// two entries. picList is appended to, not cleared.
		if (dealEntity.dealPic != null && !"".equals(dealEntity.dealPic)) {
			String[] picNames = dealEntity.dealPic.split("#");
			for (String picName : picNames) {
				picList.add(picName);
			}
		}
		// A frozen deal shows only the read-only layout; the editable fields, watchers and photo
		// grid are never set up.
		if (dealEntity.isFreezing) {
			canEdit = false;
			aq.id(R.id.can_not_edit_ly).visible();
			aq.id(R.id.can_edit_ly).gone();
			initCanNotEditData();
		} else {
			canEdit = true;
			aq.id(R.id.can_not_edit_ly).gone();
			aq.id(R.id.can_edit_ly).visible();
			initView();
			initGridAdapter();
			photoAdapter.notifyDataSetChanged();
			// A non-empty dealId means a saved deal, so saved values are restored; otherwise the
			// first house type supplies the defaults.
			if (dealEntity.dealId != null && !"".equals(dealEntity.dealId)) {
				checkPosition = payTypeData
						.indexOf(dealEntity.paymentMethod);
				// Finds the house type with the saved id and records its index so a later source
				// change uses the same type's rates. If several match, the last one wins.
				for (int i = 0; i < houseTypeEntities.size(); i++) {
					if (dealEntity.houseTypeId
							.equals(houseTypeEntities.get(i).houseTypeId)) {
						aq.id(R.id.house_type)
								.text(houseTypeEntities.get(i).houseTypeName);
						houseTypePosition = i;
					}
				}
				payType = dealEntity.paymentMethod;
				feeRateEditText.setText(dealEntity.commissionRate);
				addFeeEditText.setText(dealEntity.commissionRatePrice);
				// isOverseas "0" hides the source row. Otherwise channelType "1" restores national
				// and any other value restores local.
				if ("0".equals(dealEntity.isOverseas)) {
					aq.id(R.id.area_row).gone();
				} else {
					aq.id(R.id.area_row).visible();
					if ("1".equals(dealEntity.channelType)) {
						areaSelTextView.setText("全国");
						isLocal = false;
					} else {
						areaSelTextView.setText("本地");
						isLocal = true;
					}
				}
			} else if (!houseTypeEntities.isEmpty()) {
				// A project without house types has no type or rates to fill in.
				aq.id(R.id.house_type)
						.text(houseTypeEntities.get(0).houseTypeName);
				// For a new deal houseTypePosition stays 0, matching the house type shown here.
				// isRemote decides which rate pair is used and which source is shown.
				if ("0".equals(dealEntity.isOverseas)) {
					aq.id(R.id.area_row).gone();
					feeRateEditText
							.setText(houseTypeEntities.get(0).commissionRate);
					addFeeEditText
							.setText(houseTypeEntities.get(0).commissionPrice);
				} else {
					aq.id(R.id.area_row).visible();
					if ("0".equals(dealEntity.isRemote)) {
						isLocal = true;
						areaSelTextView.setText("本地");
						feeRateEditText
								.setText(houseTypeEntities.get(0).commissionRate);
						addFeeEditText
								.setText(houseTypeEntities.get(0).commissionPrice);
					} else {
						isLocal = false;
						areaSelTextView.setText("全国");
						feeRateEditText
								.setText(houseTypeEntities.get(0).commissionChannelRate);
						addFeeEditText
								.setText(houseTypeEntities.get(0).commissionChannelPrice);
					}
				}
			}
			// The area watcher, attached in initView, already fires when the area text is set
			// below and recomputes the total from price and rates set above it.
			oddNumEdTextView.setText(dealEntity.dealNo);
			roomNumEditText.setText(dealEntity.roomNoStr);
			signDateTextView.setText(dealEntity.signTimeStr);
			xflbTextView.setText(dealEntity.xflbName);
			signPriceEditText.setText(dealEntity.roomPriceTotal);
			houseNameTextView.setText(dealEntity.estateName);
			areaEditText.setText(dealEntity.squareBuilding);
			ownerNameEditText.setText(dealEntity.customerName);
			phoneEditText.setText(dealEntity.customerMobile);
			remarkEditText.setText(dealEntity.remark);
			// These watchers are attached only after the saved values are in place, so restoring
			// the fields does not trigger a recomputation.
			signPriceEditText.addTextChangedListener(signTextWatcher);
			feeRateEditText.addTextChangedListener(feeTextWatcher);
			addFeeEditText.addTextChangedListener(addFeeTextWatcher);
			allFeeEditText.addTextChangedListener(AllFeeTextWatcher);
			// Set last, so the stored total replaces the one the area watcher computed just above.
			// AllFeeTextWatcher only trims decimals and does not recompute.
			allFeeEditText.setText(dealEntity.commissionPrice);
			// Draws each payment method as a cell; the cell at checkPosition is highlighted and
			// its text is copied into payType during drawing.
			adapter = new CommonAdapter<String>(this,
					R.layout.sign_customer_gift_item, payTypeData) {
				@Override
				public void convert(com.telretra.sojourn.adapter.ViewHolder holder, String item, int position) {
					holder.setText(R.id.sign_customer_gift, item);
					TextView textView = holder
							.getView(R.id.sign_customer_gift);
					if (position == checkPosition) {
						textView.setTextColor(getResources().getColor(
								R.color.text_yellow));
						textView.setBackgroundResource(R.drawable.sign_customer_edit_bg_hl);
						payType = textView.getText().toString();
					} else {
						textView.setTextColor(getResources().getColor(
								R.color.default_textcolor));
						textView.setBackgroundResource(R.drawable.sign_customer_edit_bg_nl);
					}
				}
			};
			payTypeGridView.setAdapter(adapter);
			payTypeGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Only moves the highlight index; the redraw is what updates payType.
							checkPosition = position;
							adapter.notifyDataSetChanged();
						}
					});
			payTypeGridView.setFocusable(false);
		}
	}

	/**
	 * 选择客户来源
	 * 
	 * @param view
	 */
	public void SelectArea(View view) {
		// With no house types there are no rates to fill.
		if (houseTypeEntities.size() <= 0) {
			return;
		}
		// Position 0 is "本地" because of the order initView adds sources. The rates come from the
		// house type at houseTypePosition.
		CommonSelectListPopWin popWin = new CommonSelectListPopWin(this,
				areaEntities, new CommonSelectListPopWin.SelCallBack() {
					@Override
					public void enter(String chosenItem, int chosenPosition) {
						aq.id(R.id.area_sel).text(chosenItem);
						if (chosenPosition == 0) {
							isLocal = true;
							feeRateEditText
									.setText(houseTypeEntities
											.get(houseTypePosition).commissionRate);
							addFeeEditText
									.setText(houseTypeEntities
											.get(houseTypePosition).commissionPrice);
						} else {
							isLocal = false;
							feeRateEditText
									.setText(houseTypeEntities
											.get(houseTypePosition).commissionChannelRate);
							addFeeEditText
									.setText(houseTypeEntities
											.get(houseTypePosition).commissionChannelPrice);
						}
					}
				});
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1.0f);
			}
		});
		popWin.showAsDropDown(view);
		// Background is dimmed while the list is open and restored to full opacity by the dismiss
		// listener.
		setBackgroundAlpha(0.7f); // 设置顶层View透明度
	}

	/**
	 * 选择项目户型
	 * 
	 * @param view
	 */
	public void SelectHouseType(View view) {
		// With no house types there is nothing to choose or fill, so no list is shown.
		if (houseTypeEntities.size() <= 0) {
			return;
		}
		CommonSelectListPopWin popWin = new CommonSelectListPopWin(this,
				houseTypeEntities, new CommonSelectListPopWin.SelCallBack() {
					@Override
					public void enter(String chosenItem, int chosenPosition) {
						aq.id(R.id.house_type).text(chosenItem);
						// Remembered so SelectArea can refill rates for this type later. isLocal
						// decides which rate pair is copied.
						houseTypePosition = chosenPosition;
						if (isLocal) {
							feeRateEditText
									.setText(houseTypeEntities
											.get(chosenPosition).commissionRate);
							addFeeEditText
									.setText(houseTypeEntities
											.get(chosenPosition).commissionPrice);
						} else {
							feeRateEditText
									.setText(houseTypeEntities
											.get(chosenPosition).commissionChannelRate);
							addFeeEditText
									.setText(houseTypeEntities
											.get(chosenPosition).commissionChannelPrice);
						}
					}
				});
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1.0f);
			}
		});
		popWin.showAsDropDown(view);
		setBackgroundAlpha(0.7f); // 设置顶层View透明度
	}

	/**
	 * 选择日期
	 * 
	 * @param view
	 */
	public void SelDate(View view) {
		// The current date text is passed in; a result with code 210 under request 310 writes the
		// chosen "date" extra back.
		Intent intent = new Intent(this, CalanderPickerActivity.class);
		intent.putExtra("type", true);
		intent.putExtra("date", signDateTextView.getText().toString());
		this.startActivityForResult(intent, 310);
	}

	public void Sign(View view) {
		// Maps each picked path to the JPEG that loading() saved under ImageFileUtils.SDPATH with
		// the same base name: "/dcim/IMG_1.png" becomes SDPATH + "IMG_1.JPEG". A path is expected
		// to contain both '/' and '.'.
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < Bimp.drr.size(); i++) {
			String baseName = Bimp.drr.get(i).substring(
					Bimp.drr.get(i).lastIndexOf("/") + 1,
					Bimp.drr.get(i).lastIndexOf("."));
			files.add(ImageFileUtils.SDPATH + baseName + ".JPEG");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", GlobalApplication.CURRENT_USER.agentToken);
		String houseName = houseNameTextView.getText().toString();
		String roomNum = roomNumEditText.getText().toString();
		String houseType = houseTypeTextView.getText().toString();
		String areaText = areaEditText.getText().toString();
		String signPrice = signPriceEditText.getText().toString();
		String signDate = signDateTextView.getText().toString();
		String ownerName = ownerNameEditText.getText().toString();
		String phone = phoneEditText.getText().toString();
		String xflb = xflbTextView.getText().toString();
		String rate = feeRateEditText.getText().toString();
		String addFee = addFeeEditText.getText().toString();
		String allFee = allFeeEditText.getText().toString();
		String remarkText = remarkEditText.getText().toString();
		String areaSelStr = areaSelTextView.getText().toString();
		// A phone number containing '*' is treated as masked and must be completed before
		// submitting.
		if (phone.contains("*")) {
			GlobalApplication.showToast("请补全手机号码后提交");
			return;
		}
		// Customer source is required only while its selector is shown (initData hides its row,
		// not the selector itself).
		if (areaSelTextView.isShown()
				&& "".equals(areaSelStr)) {
			GlobalApplication.showToast("请选择客户来源");
			return;
		}
		// Remark, extra fee and house name are not required; every other listed field, plus a
		// chosen payment method, must be non-empty.
		if (!"".equals(roomNum) && !"".equals(houseType) && !"".equals(areaText)
				&& !"".equals(signPrice) && !"".equals(signDate)
				&& !"".equals(ownerName) && !"".equals(phone)
				&& !"".equals(xflb) && !"".equals(rate) && !"".equals(allFee)
				&& !"".equals(payType)) {
			// Files are sent under the keys file1, file2 and so on, in Bimp.drr order.
			for (int i = 1; i <= files.size(); i++) {
				File f = new File(files.get(i - 1));
				params.put("file" + (i), f);
			}
			// Rebuilds the '#'-separated list from the server pictures that remain: ["a","b"]
			// becomes "a#b". No pictures gives "".
			String picId = "";
			if (picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					picId += picList.get(i);
					if (i < picList.size() - 1) {
						picId += "#";
					}
				}
				params.put("dealPic", picId);
			} else {
				params.put("dealPic", "");
			}
			params.put("commissionRatePrice", addFee);
			params.put("applyId", applyId);
			params.put("estateName", houseName);
			params.put("roomNoStr", roomNum);
			params.put("squareBuilding", areaText);
			params.put("roomPriceTotal", signPrice);
			params.put("paymentMethod", payType);
			params.put("commissionRate", rate);
			params.put("commissionPrice", allFee);
			params.put("remark", remarkText);
			// The id is found by display name, so two house types with the same name resolve to
			// the later one.
			for (int i = 0; i < houseTypeEntities.size(); i++) {
				if (houseType
						.equals(houseTypeEntities.get(i).houseTypeName)) {
					houseTypeId = houseTypeEntities.get(i).houseTypeId;
				}
			}
			params.put("houseTypeId", houseTypeId);
			params.put("houseTypeName", houseType);
			params.put("dealNo", dealEntity.dealNo);
			params.put("customerName", ownerName);
			params.put("customerMobile", phone);
			params.put("signTime", signDate);
			// Local maps to "0" and national to "1", the same codes initData reads from
			// channelType.
			if (isLocal) {
				params.put("channelType", "0");
			} else {
				params.put("channelType", "1");
			}
			params.put("xflbId", dealEntity.xflbId);
			params.put("phoneType", "android");
			ajax(Define.URL_ADD_OR_UPDATE_SIGN, params, true);
		} else {
			GlobalApplication.showToast("请填写完整资料后再提交");
		}
	}

	@Override
	protected void callbackSuccess(String url, String result) {
		if (url.startsWith(Define.URL_GET_SIGN_DATA)) {
			signDetailEntity = JSONHelper.parseObject(result,
					SignDetailEntity.class);
			// houseTypes is turned back into JSON text and parsed into a fresh list, replacing the
			// empty one.
			houseTypeEntities = JSONHelper.parseCollection(
					signDetailEntity.houseTypes.toString(), ArrayList.class,
					HouseTypeEntity.class);

			dealEntity = JSONHelper.parseObject(signDetailEntity.deal,
					DealEntity.class);
			// paymentMethods is a JSON array string; each element's text becomes one option. "[]"
			// and bad JSON leave payTypeData empty. The list is appended to, not cleared.
			if (signDetailEntity.paymentMethods != null
					&& !"[]".equals(signDetailEntity.paymentMethods)) {
				try {
					JSONArray arrayObj = new JSONArray(
							signDetailEntity.paymentMethods);
					for (int i = 0; i < arrayObj.length(); i++) {
						payTypeData.add(arrayObj.opt(i).toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Must run after all parsing, since initData reads houseTypeEntities, payTypeData and
			// dealEntity.
			initData();
		} else if (url.startsWith(Define.URL_ADD_OR_UPDATE_SIGN)) {
			// After a successful save the dialog's confirm closes this activity.
			SignSuccessTipsDialog signSuccessTipsDialog = new SignSuccessTipsDialog(
					this, "签约成功");
			signSuccessTipsDialog
					.SetCallback(new SignSuccessTipsDialog.CommonDialogCallback() {
						@Override
						public void enter() {
							finish();
						}
					});
			signSuccessTipsDialog.Show();
		}
	}

	@Override
	protected void callbackTipWarn(String url, String title, String content,
			String extend) {
		super.callbackTipWarn(url, title, content, extend);
	}

	/**
	 * Puts the cursor at the end when a field gains focus. The view is cast to EditText, so this
	 * listener fits only EditText views.
	 */
	public View.OnFocusChangeListener oncFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				EditText editText = (EditText) view;
				editText.setSelection(editText.getText().toString().length());
			}
		}
	};
	// 手机号码输入控制
	TextWatcher phoneNumberTextWatcher = new TextWatcher() {
		// Text length before the latest change, kept so afterTextChanged can tell how the text
		// reached 11 characters.
		private int lastLenght;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastLenght = s.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the number reaches 11 characters from at least 10, as when typing the last
			// digit (10 to 11), focus moves on to the fee rate field.
			if (s.length() == 11 && lastLenght >= 10) {
				feeRateEditText.requestFocus();
			}
		}
	};
	/**
	 * 预计总佣金
	 */
	TextWatcher AllFeeTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same decimal rule as the other number fields: a leading '.' becomes "0." and the
			// cursor goes to the end. With more than two digits after the first point, or a second
			// point, the last character is dropped: "12.345" has i=2 and length 6, 6-2-1=3>2, so
			// it becomes "12.34"; "1.2." becomes "1.2". The setText calls fire this watcher again
			// on the shorter text.
			int i = allFeeEditText.getText().toString().indexOf(".");
			int length = allFeeEditText.getText().toString().length();
			int pointCount = countStr(allFeeEditText.getText().toString(), '.');
			if (i >= 0) {
				if (i == 0) {
					String old = allFeeEditText.getText().toString();
					allFeeEditText.setText(0 + old);
					allFeeEditText.setSelection(allFeeEditText.getText()
							.toString().length());
				} else {
					if ((length - i - 1 > 2) || pointCount >= 2) {
						allFeeEditText.setText(allFeeEditText
								.getText()
								.toString()
								.substring(
										0,
										allFeeEditText.getText().toString()
												.length() - 1));
						allFeeEditText.setSelection(allFeeEditText.getText()
								.toString().length());
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * 签约价格
	 */
	TextWatcher signTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same two-decimal rule applied to the sign price.
			int i = signPriceEditText.getText().toString().indexOf(".");
			int length = signPriceEditText.getText().toString().length();
			int pointCount = countStr(signPriceEditText.getText().toString(), '.');
			if (i >= 0) {
				if (i == 0) {
					String old = signPriceEditText.getText().toString();
					signPriceEditText.setText(0 + old);
					signPriceEditText.setSelection(signPriceEditText.getText()
							.toString().length());
				} else {
					if ((length - i - 1 > 2) || pointCount >= 2) {
						signPriceEditText.setText(signPriceEditText
								.getText()
								.toString()
								.substring(
										0,
										signPriceEditText.getText().toString()
												.length() - 1));
						signPriceEditText.setSelection(signPriceEditText
								.getText().toString().length());
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each price change refreshes the total commission.
			CalculateAllFee();
		}
	};
	/**
	 * 收佣比例
	 */
	TextWatcher feeTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same two-decimal rule applied to the rate.
			int i = feeRateEditText.getText().toString().indexOf(".");
			int length = feeRateEditText.getText().toString().length();
			int pointCount = countStr(feeRateEditText.getText().toString(), '.');
			if (i >= 0) {
				if (i == 0) {
					String old = feeRateEditText.getText().toString();
					feeRateEditText.setText(0 + old);
					feeRateEditText.setSelection(feeRateEditText.getText()
							.toString().length());
				} else {
					if ((length - i - 1 > 2) || pointCount >= 2) {
						feeRateEditText.setText(feeRateEditText
								.getText()
								.toString()
								.substring(
										0,
										feeRateEditText.getText().toString()
												.length() - 1));
						feeRateEditText.setSelection(feeRateEditText.getText()
								.toString().length());
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each rate change refreshes the total commission.
			CalculateAllFee();
		}
	};
	/**
	 * 额外收佣
	 */
	TextWatcher addFeeTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same two-decimal rule applied to the extra fee.
			int i = addFeeEditText.getText().toString().indexOf(".");
			int length = addFeeEditText.getText().toString().length();
			int pointCount = countStr(addFeeEditText.getText().toString(), '.');
			if (i >= 0) {
				if (i == 0) {
					String old = addFeeEditText.getText().toString();
					addFeeEditText.setText(0 + old);
					addFeeEditText.setSelection(addFeeEditText.getText()
							.toString().length());
				} else {
					if ((length - i - 1 > 2) || pointCount >= 2) {
						addFeeEditText.setText(addFeeEditText
								.getText()
								.toString()
								.substring(
										0,
										addFeeEditText.getText().toString()
												.length() - 1));
						addFeeEditText.setSelection(addFeeEditText.getText()
								.toString().length());
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each extra-fee change refreshes the total commission.
			CalculateAllFee();
		}
	};
	/**
	 * 面积
	 */
	TextWatcher areaTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same two-decimal rule applied to the area.
			int i = areaEditText.getText().toString().indexOf(".");
			int length = areaEditText.getText().toString().length();
			int pointCount = countStr(areaEditText.getText().toString(), '.');
			if (i >= 0) {
				if (i == 0) {
					String old = areaEditText.getText().toString();
					areaEditText.setText(0 + old);
					areaEditText.setSelection(areaEditText.getText().toString()
							.length());
				} else {
					if ((length - i - 1 > 2) || pointCount >= 2) {
						areaEditText.setText(areaEditText
								.getText()
								.toString()
								.substring(
										0,
										areaEditText.getText().toString()
												.length() - 1));
						areaEditText.setSelection(areaEditText.getText()
								.toString().length());
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The area is not part of the total; this call only refreshes it from the other
			// fields.
			CalculateAllFee();
		}
	};

	/**
	 * 计算总佣金 方法： 总佣金=签约价格*收佣比例/100 + 额外收佣
	 */
	private void CalculateAllFee() {
		// Example: price 1000000, rate 2.5, extra 5000 gives 1000000*2.5/100 = 25000, plus 5000 =
		// 30000, shown as "30000". DecimalFormat("0") rounds half-even, so 12.5 shows as "12".
		// With no rate the extra fee is ignored and the result 0 clears the field. A price of 0 or
		// less, or text that cannot be parsed, leaves the field as it was. An empty price clears
		// it.
		String signPrice = signPriceEditText.getText().toString();
		String rate = feeRateEditText.getText().toString();
		String addFee = addFeeEditText.getText().toString();
		Double allFee = 0.0;
		if (StringUtil.notEmpty(signPrice)) {
			try {
				float fSignPrice = Float.parseFloat(signPrice);
				if (fSignPrice > 0) {
					Double signPriceDouble = Double.parseDouble(signPrice);
					if (StringUtil.notEmpty(rate)) {
						Double rateDouble = Double.parseDouble(rate);
						allFee = ((signPriceDouble * rateDouble / 100));
						if (StringUtil.notEmpty(addFee)) {
							Double addFeeDouble = Double.parseDouble(addFee);
							allFee = allFee + addFeeDouble;
						}
					}

					// Writing allFeeEditText fires only AllFeeTextWatcher, which does not call
					// back here, so there is no loop.
					DecimalFormat df = new DecimalFormat("0");
					String str = df.format(allFee);
					if (Double.parseDouble(str) > 0) {
						allFeeEditText.setText(str);
						allFeeEditText.setSelection(str.length());
					} else {
						allFeeEditText.setText("");
					}
				}
			} catch (Exception e) {
			}
		} else {
			allFeeEditText.setText("");
		}
	}

	/**
	 * Counts occurrences of ch, for example 2 for "1.2." and '.'.
	 */
	public static int countStr(String str, char ch) {
		int counter = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == ch) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Cells run: server pictures at [0, picList.size()), then Bimp.bmp bitmaps, then one add cell,
	 * so getCount is bmp + pictures + 1.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			return Bimp.bmp.size() + 1 + picList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < picList.size()) {
				return picList.get(position);
			} else {
				return Bimp.bmp.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated for every call; convertView is not reused.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_published_grida,
					parent, false);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);

			// The add cell is hidden once Bimp.maxSel new bitmaps exist and there are no server
			// pictures.
			if (Bimp.bmp.size() == Bimp.maxSel
					&& Bimp.bmp.size() == position && picList.size() == 0) {
				convertView.setVisibility(View.GONE);
			} else {
				if (position < picList.size()) {
					// Server pictures are fetched from the image base URL plus their stored name,
					// with a placeholder while loading.
					aq.id(holder.image)
							.image(Define.URL_NEW_HOUSE_IMG
									+ picList.get(position), true, true, 0,
									R.drawable.nopic, null, AQuery.FADE_IN_NETWORK);
				} else {
					if (Bimp.bmp.size() > 0) {
						// Shifts past the server pictures: with 2 server pictures, position 3
						// shows Bimp.bmp index 1.
						int newPosition = position - picList.size();
						if (newPosition < Bimp.bmp.size()) {
							holder.image.setImageBitmap(Bimp.bmp
									.get(newPosition));
						} else {
							// The add icon is drawn only while pictures plus bitmaps are below
							// maxSel; otherwise this cell's image is left unset.
							if ((picList.size() + Bimp.bmp.size()) < maxSel) {
								holder.image
										.setImageBitmap(BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.icon_addpic_unfocused));
							}
						}
					} else {
						if ((picList.size() + Bimp.bmp.size()) < maxSel) {
							holder.image
									.setImageBitmap(BitmapFactory
											.decodeResource(getResources(),
													R.drawable.icon_addpic_unfocused));
						}
					}
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// Uses external storage when it is mounted, else the system root path, in a "MyPicture"
		// folder created if needed.
		StringBuffer sb = new StringBuffer();
		if (hasSDcard()) {
			sb.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		} else {
			sb.append(Environment.getRootDirectory().getPath() + "/MyPicture/");
		}
		File f = new File(sb.toString());
		if (!f.exists()) {
			f.mkdirs();
		}

		// The current time in milliseconds names the file, and path keeps it for onActivityResult,
		// since the camera result is matched only by request code.
		File file = new File(f, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	public static boolean hasSDcard() {
		String status = Environment.getExternalStorageState();
		// True only when the external storage state is MEDIA_MOUNTED.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 清空缓存的模型
	 */
	@Override
	public void onDestroy() {
		Bimp.removeAllData();
		super.onDestroy();
	}

	/**
	 * Created on the main thread, so message 1 sent from loading()'s worker thread redraws the
	 * grid on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				photoAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 在后台线程中压缩并保存新选的图片，每处理一张就刷新一次列表
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				// Works through Bimp.drr starting at index Bimp.max until the two are equal, then
				// sends one last refresh and exits. Paths added after it exits need another
				// update() call.
				while (true) {
					if (Bimp.max == Bimp.drr.size()) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						break;
					} else {
						try {
							String fileName = Bimp.drr.get(Bimp.max);
							// Each path is shrunk, appended to Bimp.bmp and saved under its base
							// name. Bimp.max is advanced only after all three steps succeed; a path
							// that cannot be read is dropped from the picks instead.
							bm = Bimp.revitionImageSize(Bimp.drr
									.get(Bimp.max));
							Bimp.bmp.add(bm);
							String baseName = fileName.substring(
									fileName.lastIndexOf("/") + 1,
									fileName.lastIndexOf("."));
							ImageFileUtils.saveBitmap(bm, "" + baseName);
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							// Bimp.max stays put, so the next path, which moves into the removed
							// slot, is tried on the next pass.
							Bimp.drr.remove(Bimp.max);
							Bimp.hadSel -= 1;
						}
					}
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes: TAKE_PICTURE (0) camera, 550 image picker, 510 picture preview, 310 date
		// picker.
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				// A camera photo is added only while fewer than 6 paths are picked, and then
				// counts toward Bimp.hadSel.
				if (Bimp.drr.size() < 6 && resultCode == RESULT_OK) {
					Bimp.drr.add(path);
					Bimp.hadSel+=1;
				}
			}
			break;
		case 550:
			// Result 100 copies every path in Bimp.drrTemp; result 550 adds one path from the
			// "path" extra when fewer than 6 are picked.
			if (resultCode == 100) {
				for (int i = 0; i < Bimp.drrTemp.size(); i++) {
					Bimp.drr.add(Bimp.drrTemp.get(i));
				}
			} else if (resultCode == 550) {
				if (data.hasExtra("path")) {
					String picPath = data.getStringExtra("path");
					if (Bimp.drr.size() < 6) {
						Bimp.drr.add(picPath);
						Bimp.hadSel+=1;
					}
				}
			}
			// New picks are loaded here: onRestart runs before this result arrives.
			photoAdapter.update();
			break;
		case 510:
			// From the preview, 110 drops all server pictures and 510 removes the names in
			// "delPicList". Either way Sign then sends dealPic without them.
			if (resultCode == 110) {
				picList.clear();
				photoAdapter.notifyDataSetChanged();
			} else if (resultCode == 510) {
				delList = data.getStringArrayListExtra("delPicList");
				for (int i = 0; i < delList.size(); i++) {
					picList.remove(delList.get(i).toString());
				}
				photoAdapter.notifyDataSetChanged();
			}
			break;
		case 310:
			// Only result 210 carries a "date" extra to show.
			if (resultCode == 210) {
				signDateTextView.setText(data.getStringExtra("date").toString());
			}
			break;
		}
	}
}
