/*
 * A bottom popup with linked wheels for picking up to three levels of names, such as province,
 * city and area; mCascadingNum 2 hides the third wheel. After construction, setCityData parses
 * nested JSON into an array of first-level names and two maps from a parent name to its children's
 * names, then fills the wheels and preselects the given names. Moving a wheel calls onChanged,
 * which refills the wheels below it from those maps. Confirm calls showChoose, which reads the
 * wheel positions and passes the names to the CascadingCallback.
 */
package com.telretra.sojourn.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telretra.sojourn.R;
import com.telretra.sojourn.entity.CascadingEntity;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.xs.view.base.widget.OnWheelChangedListener;
import com.telretra.sojourn.xs.view.base.widget.WheelView;
import com.telretra.sojourn.xs.view.base.widget.adapters.ArrayWheelAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CascadingPopWin extends PopupWindow implements
		OnWheelChangedListener {

	private String Tag = "CascadingPopWin";


	public Context context;

	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;
	private TextView titleTv;
	private String[] mCascading1Datas;// 所有省
	/**
	 * Second-level names keyed by first-level name; the third-level map is keyed by second-level
	 * name alone, so two cities with the same name under different provinces share one area list,
	 * the last one stored winning.
	 */
	private Map<String, String[]> mCascading2DatasMap = new HashMap<String, String[]>();// key-省
																			// value-市
	private Map<String, String[]> mCascading3DatasMap = new HashMap<String, String[]>();// key-市
	/**
	 * The preset names until setCityData runs, afterwards the names the wheels point at;
	 * showChoose rebuilds all three before reporting them.
	 */
	private String mCascading1 = "";
	private String mCascading2 = "";
	private String mCascading3 = "";
	/**
	 * 2 skips parsing the third level and hides its wheel; 3 fills it; any other value shows the
	 * third wheel but never fills it.
	 */
	private int mCascadingNum = 0;

	public CascadingCallback dialogCallback;

	
	/**
	 * province, city and area are the names to preselect at each level. They must not be null, because
	 * setCityData calls equals on them.
	 */
	public CascadingPopWin(Context context,int num,String province,String city,String area,
			CascadingCallback dialogCallback) {
		this.context = context;
		this.dialogCallback = dialogCallback;
		this.mCascading1 = province;
		this.mCascading2 = city;
		this.mCascading3 = area;
		this.mCascadingNum = num;
		
	    LayoutInflater inflater=LayoutInflater.from(context);
	    View contentRoot=inflater.inflate(com.telretra.sojourn.R.layout.cities, null);
		Button postiveBtn = (Button) contentRoot.findViewById(R.id.postive_btn);
		Button cancelBtn = (Button) contentRoot.findViewById(R.id.cancel_btn);
		
		titleTv = (TextView) contentRoot.findViewById(R.id.title_tv);
		
		// Confirm reports the chosen names and then closes; cancel only closes, so the callback
		// never hears of it.
		postiveBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoose();
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mProvince = (WheelView) contentRoot.findViewById(R.id.id_province);
		mCity = (WheelView) contentRoot.findViewById(R.id.id_city);
		mArea = (WheelView) contentRoot.findViewById(R.id.id_area);
		
		if(mCascadingNum == 2){
			mArea.setVisibility(View.GONE);
		}else{
			mArea.setVisibility(View.VISIBLE);
		}
		// 添加监听事件
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mArea.addChangingListener(this);
		
		mProvince.setVisibleItems(9);
		mCity.setVisibleItems(9);
		mArea.setVisibleItems(9);
		
		this.setContentView(contentRoot);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.pop_translate_from_down_side);
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
		
	}
	public void setTitleTv(String str){
		this.titleTv.setText(str);
	}

	
	/**
	 * Expects a JSON array of entries with cascadeName and a nested cascadeList of the next level.
	 * fristPos, secondPos and thirdPos keep the last index whose name equals the preset at each
	 * level; the city and area checks run under every parent, so a matching city name under
	 * another province still sets secondPos. The maps are never cleared, so a second call adds to
	 * the first call's data.
	 */
	public void setCityData(String data){
		
		List<CascadingEntity> list = JSONHelper.parseCollection(data, ArrayList.class, CascadingEntity.class);
		
		mCascading1Datas = new String[list.size()];
		for(int i =0;i<list.size();i++){
			CascadingEntity province =  list.get(i);
			mCascading1Datas[i] = province.cascadeName;
			if(mCascading1.equals(province.cascadeName)){
				fristPos = i;
			}
			
			//cities
			String[] cityNames=new String[0];
			// A failure in one province's children is printed and skipped; the province is still
			// stored below, with an empty array if the failure came before the city array was
			// built.
			try {
				List<CascadingEntity> cityList = JSONHelper.parseCollection(province.cascadeList, ArrayList.class, CascadingEntity.class);
				cityNames = new String[cityList.size()];
				for(int j =0;j<cityList.size();j++){
					CascadingEntity city = cityList.get(j);
					cityNames[j] = city.cascadeName;
					
					if(mCascading2.equals(cityList.get(j).cascadeName)){
						secondPos = j;
					}
					
					if(mCascadingNum == 3){
						List<CascadingEntity> areaList = JSONHelper.parseCollection(cityList.get(j).cascadeList, ArrayList.class, CascadingEntity.class);
						String[] areaNames = new String[areaList.size()];
						for(int t =0;t<areaList.size();t++){
							CascadingEntity area = areaList.get(t);
							areaNames[t] = area.cascadeName;
							
							if(mCascading3.equals(areaList.get(t).cascadeName)){
								thirdPos = t;
							}
						}
						mCascading3DatasMap.put(cityList.get(j).cascadeName, areaNames);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCascading2DatasMap.put(province.cascadeName, cityNames);
		}
		// setCity reads the province wheel's position, so that wheel must be filled and positioned
		// first; setArea likewise depends on setCity.
		setProvince();
		setCity();
		if(mCascadingNum == 3){
			setArea();
		}
	}
	
	int fristPos,secondPos,thirdPos;
	private void setProvince(){
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, mCascading1Datas);
		mProvince.setViewAdapter(adapter);
		if(mCascading1!=null&&!"".equals(mCascading1))
		mProvince.setCurrentItem(fristPos);
	}
	
	private void setCity(){
		int pCurrent = mProvince.getCurrentItem();
		// mCascading2 is set to the first city here; in three-level mode setArea then replaces it
		// with the city at the wheel's position.
		mCascading1 = mCascading1Datas[pCurrent];
		String[] cities = mCascading2DatasMap.get(mCascading1);
		if (cities == null || cities.length == 0) {
			cities = new String[] { "" };
			mCascading2="";
		}else{
			mCascading2 = cities[0];
		}
		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<>(context, cities);
		
		mCity.setViewAdapter(cityAdapter);
		mCity.setCurrentItem(secondPos);
	}
	
	private void setArea(){
		int cCurrent = mCity.getCurrentItem();
		String[] cities = mCascading2DatasMap.get(mCascading1);
		if (cities != null && cities.length > 0) {
			mCascading2 = cities[cCurrent];
		}else{
			mCascading2 = "";
		}
		String[] areas = mCascading3DatasMap.get(mCascading2);
		if (areas == null || areas.length == 0) {
			areas = new String[] { "" };
		}
		ArrayWheelAdapter<String> areaAdapter = new ArrayWheelAdapter<>(context, areas);
		mArea.setViewAdapter(areaAdapter);
		mArea.setCurrentItem(thirdPos);
	}
	
	/**
	 * Refills the third wheel with the areas of the city at the city wheel's position and moves it
	 * to its first entry. A province or city with no stored areas gets one blank entry; any
	 * exception is swallowed.
	 */
	private void updateAreas() {
		try {
			int pCurrent = mCity.getCurrentItem();
			String[] areas = new String[] { "" };
			if(mCascading2DatasMap.containsKey(mCascading1)){
				if(mCascading2DatasMap.get(mCascading1).length>0){
					mCascading2 = mCascading2DatasMap.get(mCascading1)[pCurrent];
					if(mCascading3DatasMap.containsKey(mCascading2)){
						areas = mCascading3DatasMap.get(mCascading2);
						if (areas == null || areas.length == 0) {
							areas = new String[] { ""};
						}
					}
				}
			}
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, areas);
			mArea.setViewAdapter(adapter);
			mArea.setCurrentItem(0);
		} catch (Exception e) {

		}
	}

	/**
	 * Called when the province wheel moves: refills the city wheel for the new province at its
	 * first entry, then in three-level mode the area wheel too. mCascading2 is only cleared here
	 * when the province has no cities.
	 */
	private void updateCities() {
		try {
			int pCurrent = mProvince.getCurrentItem();
			mCascading1 = mCascading1Datas[pCurrent];
			
			String[] cities = mCascading2DatasMap.get(mCascading1);
			if (cities == null || cities.length == 0) {
				cities = new String[] { ""};
				mCascading2="";
			}
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, cities);
			mCity.setViewAdapter(adapter);
			mCity.setCurrentItem(0);
			
			if(mCascadingNum == 3)
				updateAreas();
		} catch (Exception e) {

		}

	}

	/**
	 * Joins the asset's lines with the line breaks removed, so lines "[{" and "}]" give "[{}]";
	 * returns null if the asset can't be opened or read.
	 */
	public String getFromAssets(String fileName) {
		try (InputStreamReader inputReader = new InputStreamReader(context.getAssets()
				.open(fileName))) {
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		try {
			if (wheel == mProvince) {
				updateCities();
			} else if (wheel == mCity) {
				if(mCascadingNum == 3)
					updateAreas();
			} else if (wheel == mArea) {
				if (mCascading2.length() != 0 && mCascading3DatasMap.get(mCascading2) != null)
					mCascading3 = mCascading3DatasMap.get(mCascading2)[newValue];
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Clears the three names first so nothing left from scrolling leaks into the result; a level
	 * with no data is reported as an empty string, which is always the case for the third level in
	 * two-level mode.
	 */
	public void showChoose() {
		mCascading1 = "";
		mCascading2 = "";
		mCascading3 = "";
		int pCurrent = mProvince.getCurrentItem();
		mCascading1 = mCascading1Datas[pCurrent];
		if(mCascading2DatasMap.containsKey(mCascading1)){
			String[] cities = mCascading2DatasMap.get(mCascading1);
			int cCurrent = mCity.getCurrentItem();
			if(cities.length>0){
				mCascading2 = cities[cCurrent];
				if(mCascadingNum == 3){
					if(mCascading3DatasMap.containsKey(mCascading2)){
						String[] areas = mCascading3DatasMap.get(mCascading2);
						int aCurrent = mArea.getCurrentItem();
						if(areas.length>0){
							mCascading3 = areas[aCurrent];
						}
					}
				}
			}
		}
		
		dialogCallback.enter(mCascading1, mCascading2, mCascading3);
	}

	public interface CascadingCallback {
		void enter(String cas1,String cas2,String cas3);
	}

	/**
	 * Click handler for views with ids ok and cancel, for callers to attach; unlike the
	 * constructor's buttons it closes the popup before reporting.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok: {
				dismiss();
				showChoose();
				break;
			}
			case R.id.cancel: {
				dismiss();
				break;
			}
			}
			
		}
	};
}
