/*
 * Provides fixed tables that map codes to display labels for housing search filters, sort options,
 * building and room numbering and district identifiers, plus a phone number format check.
 * getConfigParamMap builds a new LinkedHashMap on every call by branching on the type string, so
 * the insertion order in each branch is the order callers iterate in. getConfigParamMapValue
 * rebuilds that map and reads one key from it. getSortTimeTipParamMap works the same way for a
 * separate set of time, price and area range tables. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.telretra.sojourn.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields; every table is rebuilt from literals on each call
 * rather than cached.
 */
public class PropertyUtil {
	
	/**
	 * Builds the full table for type and returns the label stored under key. It returns "" when
	 * the type is unknown, the key is absent or the key is null, because LinkedHashMap.get gives
	 * null in each case. For types whose first entry is "" → "不限", passing key "" yields "不限"
	 * rather than "". Example: type "Pc" with key "Pc103" returns "别墅", while "Pc999" returns "".
	 * The table is rebuilt on every call, so looking up many keys repeats that work.
	 */
	public static String getConfigParamMapValue (String type,String key){
		Map<String,String> map = getConfigParamMap(type);
		if(map.get(key)!=null) {
			return map.get(key);
		}else {
			return "";
		}
	}
	
	/**
	 * 
	 * 描述:创建配置map信息
	 */
	public static Map<String, String> getConfigParamMap(String type) {
		// LinkedHashMap keeps insertion order, which makes the order of put calls in each branch
		// significant. A type that matches no branch, including null, falls through and is
		// returned as this empty map. The map is new on every call, so a caller may change it
		// without affecting later calls.
		Map<String, String> configParamMap=new LinkedHashMap<String, String>();
		// Keys "Ar0" to "Ar19" follow the same district order as the IDs in the "ArId" branch, so
		// "ArN" names the same district as the N-th ID after the "" entry there. Reordering one
		// list without the other breaks that pairing. The leading "" entry, shared by many
		// branches, comes first as the unrestricted choice.
		if("Ar".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Ar0", "新香洲");
			configParamMap.put("Ar1", "金鼎");
			configParamMap.put("Ar2", "坦洲");
			configParamMap.put("Ar3", "吉大");
			configParamMap.put("Ar4", "斗门");
			configParamMap.put("Ar5", "唐家");
			configParamMap.put("Ar6", "南朗");
			configParamMap.put("Ar7", "柠溪");
			configParamMap.put("Ar8", "夏湾");
			configParamMap.put("Ar9", "上冲");
			configParamMap.put("Ar10", "老香洲");
			configParamMap.put("Ar11", "三乡");
			configParamMap.put("Ar12", "三灶");
			configParamMap.put("Ar13", "前山");
			configParamMap.put("Ar14", "拱北");
			configParamMap.put("Ar15", "白藤湖");
			configParamMap.put("Ar16", "横琴");
			configParamMap.put("Ar17", "金湾");
			configParamMap.put("Ar18", "南屏");
			configParamMap.put("Ar19", "湾仔");
		}else if("ArId".equals(type)) {
			configParamMap.put("", "不限");
		 	configParamMap.put("b358e58f-3bf5-41f1-bf33-08379bf02ec2", "新香洲");
	        configParamMap.put("e96b9ad2-60c7-4493-852c-08ea35f41145", "金鼎");
	        configParamMap.put("095afc52-a735-4bca-a05b-09363e105e11", "坦洲");
	        configParamMap.put("4b6a0d03-9666-448a-9c53-281e4a0fef0c", "吉大");
	        configParamMap.put("02377947-22e8-467a-ba62-2b9262cf7773", "斗门");
	        configParamMap.put("58c6f1ae-9e38-4975-85d2-3c555baa0aed", "唐家");
	        configParamMap.put("086caee2-1aff-45e5-8f5a-515d28d6d76e", "南朗");
	        configParamMap.put("8ebba784-5f1f-4e8f-b9ab-54ff2f3a1c26", "柠溪");
	        configParamMap.put("830b3ccf-6817-4aa5-9182-62075d233f50", "夏湾");
	        configParamMap.put("37e6448d-5048-4bbb-8b21-8179329f3110", "上冲");
	        configParamMap.put("a5a7262e-3637-499a-879c-8368ccf76dd8", "老香洲");
	        configParamMap.put("c2b3b82a-3165-4811-bfc5-9682c3841c1a", "三乡");
	        configParamMap.put("ba028329-425a-4a6c-a0ac-ada35d155bd3", "三灶");
	        configParamMap.put("d85855cc-7485-4786-9e7d-b6d047b1874f", "前山");
	        configParamMap.put("0d898710-6cec-4596-a34c-bef6b7c62ae4", "拱北");
	        configParamMap.put("4ccc7167-0d52-490d-83b7-bf34b5bc8a78", "白藤湖");
	        configParamMap.put("f96cb95f-4bef-4407-8e69-c6910af19a0d", "横琴");
	        configParamMap.put("4880f2e3-2937-4e1d-8c83-e09952a77be1", "金湾");
	        configParamMap.put("a15f9130-1296-457f-b98a-f16393341e47", "南屏");
	        configParamMap.put("d147f749-c4c2-4cac-9009-f8517345291d", "湾仔");
		}else if("Tb".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Tb80", "80万以下");
			configParamMap.put("Ta80-Tb120", "80-120万");
			configParamMap.put("Ta120-Tb150", "120-150万");
			configParamMap.put("Ta150-Tb200", "150-200万");
			configParamMap.put("Ta200-Tb300", "200-300万");
			configParamMap.put("Ta300", "300万以上");
		}else if("Tb_S".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Ta0-Tb80", "约80万");
			configParamMap.put("Ta0-Tb120", "约120万");
			configParamMap.put("Ta0-Tb150", "约150万");
			configParamMap.put("Ta0-Tb200", "约200万");
			configParamMap.put("Ta0-Tb300", "约300万");
		}else if("Db".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Db80", "80平米以下");
			configParamMap.put("Da80-Db120", "80-120平米");
			configParamMap.put("Da120-Db180", "120-180平米");
			configParamMap.put("Da180-Db260", "180-260平米");
			configParamMap.put("Da260-Db300", "260-300平米");
			configParamMap.put("Da300", "300平米以上");
		}else if("Db_short".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Db80", "80平以下");
			configParamMap.put("Da80-Db120", "80-120平");
			configParamMap.put("Da120-Db180", "120-180平");
			configParamMap.put("Da180-Db260", "180-260平");
			configParamMap.put("Da260-Db300", "260-300平");
			configParamMap.put("Da300", "300平以上");
		}else if("Ra-Rb".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Ra1-Rb1", "1房");
			configParamMap.put("Ra2-Rb2", "2房");
			configParamMap.put("Ra3-Rb3", "3房");
			configParamMap.put("Ra4-Rb4", "4房");
			configParamMap.put("Ra1-Rb2", "1-2房");
			configParamMap.put("Ra2-Rb3", "2-3房");
			configParamMap.put("Ra3-Rb5", "3-5房");
			configParamMap.put("Ra5", "5房以上");
		}else if("Pc".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Pc101", "普通住宅");
			configParamMap.put("Pc102", "复式");
			configParamMap.put("Pc103", "别墅");
			configParamMap.put("Pc104", "车库");
			configParamMap.put("Pc105", "车位");
		}else if("st".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("st0", "失效");
			configParamMap.put("st1", "出售中");
			configParamMap.put("st2", "已签约");
			configParamMap.put("st3", "已成交");
			configParamMap.put("st4", "暂缓");
			configParamMap.put("st5", "已售");
		}else if("stq".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("st0", "失效");
			configParamMap.put("st1", "跟进中");
			configParamMap.put("st2", "已签约");
			configParamMap.put("st3", "已成交");
			configParamMap.put("st4", "暂缓");
			configParamMap.put("st5", "已购");
		}else if("marketStatus".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("bb1", "信息交易中");
			configParamMap.put("bb2", "信息暂停交易");
			configParamMap.put("bb3", "信息交易结束");
		}else if("auditStatus".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Sa1", "审核通过");
			configParamMap.put("Sa2", "审核未通过");
			configParamMap.put("Sa3", "无需审核");
			configParamMap.put("Sa4", "未审核");
		}else if("Fit".equals(type)) {
			configParamMap.put("Lf0", "电梯");
			configParamMap.put("Fit1", "毛坯");
			configParamMap.put("Fit2", "装修");
		}else if("Fb".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Fb1", "地下/1楼");
			configParamMap.put("Fa2-Fb6", "2-6楼");
			configParamMap.put("Fa6-Fb12", "6-12楼");
			configParamMap.put("Fa12", "12楼以上");
		}else if("sf".equals(type)) {
			configParamMap.put("sf2", "更新从近到远");
			configParamMap.put("sf3", "面积从小到大");
			configParamMap.put("sf4", "面积从大到小");
			configParamMap.put("sf7", "总价从低到高");
			configParamMap.put("sf8", "总价从高到低");
			configParamMap.put("sf20", "距离由近到远");
		}else if("Tr".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("Tb800", "800元以下");
			configParamMap.put("Ta800-Tb1200", "800-1200元");
			configParamMap.put("Ta1200-Tb1500", "1200-1500元");
			configParamMap.put("Ta1500-Tb2000", "1500-2000元");
			configParamMap.put("Ta2000-Tb5000", "2000-5000元");
			configParamMap.put("Ta5000", "5000元以上");
		}else if("sfr".equals(type)) {
			configParamMap.put("sf2", "更新从近到远");
			configParamMap.put("sf3", "面积从小到大");
			configParamMap.put("sf4", "面积从大到小");
			configParamMap.put("sf5", "租金从低到高");
			configParamMap.put("sf6", "租金从高到低");
		}else if("upd".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("D7", "7天内");
			configParamMap.put("D15", "15天内");
			configParamMap.put("D30", "30天内");
			configParamMap.put("D60", "60天内");
		}else if("NoOfHousing".equals(type)) {
			configParamMap.put("/", "/");
			for (int i = 1; i <= 300; i++) {
				if(i<10) {
					configParamMap.put("00"+i, "00"+i+"栋");
				}else if(i<100){
					configParamMap.put("0"+i, "0"+i+"栋");
				}else {
					configParamMap.put(""+i, i+"栋");
				}
			}
			// 字母楼号 A-Z
			char a='A';
			// A char compared with 90 stops after 'Z', whose code is 90, so this adds "A" through
			// "Z". ""+a turns the char into a one-letter string key rather than its numeric code.
			while(a<=90) {
				configParamMap.put(""+a, a+"栋");
			 	a++;
			}
		}else if("Unit".equals(type)) {
			// Uses two-digit padding here: i=5 gives "05" and i=12 gives "12". With the 26 letters
			// this makes 125 entries, and there is no "" or "/" entry.
			for (int i = 1; i <= 99; i++) {
				if(i<10) {
					configParamMap.put("0"+i, "0"+i+"单元");
				}else {
					configParamMap.put(""+i, i+"单元");
				}
			}
			char a='A';
			while(a<=90) {
				configParamMap.put(""+a, a+"单元");
			 	a++;
			}
		}else if("Floor".equals(type)) {
			// The basement is keyed "-1" and inserted first. Floor numbers are not padded, unlike
			// "Unit" and "Room", so floor five is "5", not "05".
			configParamMap.put("-1", "地下");
			for (int i = 1; i <= 99; i++) {
				configParamMap.put(i+"", i+"楼");
			}
		}else if("Room".equals(type)) {
			// Uses the same padding and letter scheme as "Unit", with a different suffix on the
			// labels.
			for (int i = 1; i <= 99; i++) {
				if(i<10) {
					configParamMap.put("0"+i, "0"+i+"号");
				}else {
					configParamMap.put(""+i, i+"号");
				}
			}
			char a='A';
			while(a<=90) {
				configParamMap.put(""+a, a+"号");
			 	a++;
			}
		}else if("NumberOfRoom".equals(type)) {
			for (int i = 1; i <= 10; i++) {
				configParamMap.put(i+"", i+"房");
			}
		}else if("NumberOfRoomDown".equals(type)) {
			for (int i = 1; i <= 4; i++) {
				configParamMap.put(i+"", i+"房");
			}
		}else if("NumberOfRoomUp".equals(type)) {
			// "99" is inserted before the counts, which are added from 5 down to 1, so iteration
			// yields "99", "5", "4", "3", "2", "1".
			configParamMap.put("99", "任意");
			for (int i = 5; i >= 1; i--) {
				configParamMap.put(i+"", i+"房");
			}
		}else if("easyNumberOfRoom".equals(type)) {
			// The last key "6" is labelled as more than five rooms instead of "6房"; 5+"房以上"
			// concatenates the number 5 with the text.
			for (int i = 1; i <= 6; i++) {
				if(i==6) {
					configParamMap.put(i+"", 5+"房以上");
				}else {
					configParamMap.put(i+"", i+"房");
				}
			}
		}else if("NumberOfHall".equals(type)) {
			for (int i = 1; i <= 5; i++) {
				configParamMap.put(i+"", i+"厅");
			}
		}else if("ParlorOrientation".equals(type)) {
			// Keys are not inserted in numeric order. The insertion order goes round the compass
			// starting at east, and callers iterate in that order.
			configParamMap.put("0", "未知");
			configParamMap.put("3", "东");
			configParamMap.put("7", "东南");
			configParamMap.put("1", "南");
			configParamMap.put("8", "西南");
			configParamMap.put("4", "西");
			configParamMap.put("9", "西北");
			configParamMap.put("2", "北");
			configParamMap.put("10", "东北");
			configParamMap.put("5", "南北");
			configParamMap.put("6", "东西");
		}else if("HouseFitment".equals(type)) {
			configParamMap.put("1", "毛坯");
			configParamMap.put("2", "装修");
		}else if("boolean".equals(type)) {
			configParamMap.put("1", "是");
			configParamMap.put("0", "否");
		}else if("booleanTF".equals(type)) {
			configParamMap.put("true", "是");
			configParamMap.put("false", "否");
		}else if("TaxPayMode".equals(type)) {
			configParamMap.put("1", "各付各税");
			configParamMap.put("2", "业主实收");
		}else if("PaymentTerms".equals(type)) {
			configParamMap.put("0", "任意");
			configParamMap.put("1", "按揭");
			configParamMap.put("2", "一次性");
		}else if("AreaCity".equals(type)) {
			// Maps each of the same twenty district IDs to one of two other IDs. The first
			// seventeen entries share one value, and the last three (坦洲, 南朗 and 三乡 in the "Area"
			// branch) share the other.
			configParamMap.put("b358e58f-3bf5-41f1-bf33-08379bf02ec2", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("e96b9ad2-60c7-4493-852c-08ea35f41145", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("4b6a0d03-9666-448a-9c53-281e4a0fef0c", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("02377947-22e8-467a-ba62-2b9262cf7773", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("58c6f1ae-9e38-4975-85d2-3c555baa0aed", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("8ebba784-5f1f-4e8f-b9ab-54ff2f3a1c26", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("830b3ccf-6817-4aa5-9182-62075d233f50", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("37e6448d-5048-4bbb-8b21-8179329f3110", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("a5a7262e-3637-499a-879c-8368ccf76dd8", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("ba028329-425a-4a6c-a0ac-ada35d155bd3", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("d85855cc-7485-4786-9e7d-b6d047b1874f", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("0d898710-6cec-4596-a34c-bef6b7c62ae4", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("4ccc7167-0d52-490d-83b7-bf34b5bc8a78", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("f96cb95f-4bef-4407-8e69-c6910af19a0d", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("4880f2e3-2937-4e1d-8c83-e09952a77be1", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("a15f9130-1296-457f-b98a-f16393341e47", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("d147f749-c4c2-4cac-9009-f8517345291d", "1A88499C-9AAA-4C80-A35D-3028FCC48785");
			configParamMap.put("095afc52-a735-4bca-a05b-09363e105e11", "F3372D3F-6EB0-434D-8ACF-F4CCDA8A3B3A");
			configParamMap.put("086caee2-1aff-45e5-8f5a-515d28d6d76e", "F3372D3F-6EB0-434D-8ACF-F4CCDA8A3B3A");
			configParamMap.put("c2b3b82a-3165-4811-bfc5-9682c3841c1a", "F3372D3F-6EB0-434D-8ACF-F4CCDA8A3B3A");

			
		}else if("Area".equals(type)) {
			// Holds the same twenty pairs as "ArId" without the "" entry. "AreaName" below is the
			// exact inverse in the same order, so any ID or name added here needs its matching
			// entry there.
			configParamMap.put("b358e58f-3bf5-41f1-bf33-08379bf02ec2", "新香洲");
			configParamMap.put("e96b9ad2-60c7-4493-852c-08ea35f41145", "金鼎");
			configParamMap.put("4b6a0d03-9666-448a-9c53-281e4a0fef0c", "吉大");
			configParamMap.put("02377947-22e8-467a-ba62-2b9262cf7773", "斗门");
			configParamMap.put("58c6f1ae-9e38-4975-85d2-3c555baa0aed", "唐家");
			configParamMap.put("8ebba784-5f1f-4e8f-b9ab-54ff2f3a1c26", "柠溪");
			configParamMap.put("830b3ccf-6817-4aa5-9182-62075d233f50", "夏湾");
			configParamMap.put("37e6448d-5048-4bbb-8b21-8179329f3110", "上冲");
			configParamMap.put("a5a7262e-3637-499a-879c-8368ccf76dd8", "老香洲");
			configParamMap.put("ba028329-425a-4a6c-a0ac-ada35d155bd3", "三灶");
			configParamMap.put("d85855cc-7485-4786-9e7d-b6d047b1874f", "前山");
			configParamMap.put("0d898710-6cec-4596-a34c-bef6b7c62ae4", "拱北");
			configParamMap.put("4ccc7167-0d52-490d-83b7-bf34b5bc8a78", "白藤湖");
			configParamMap.put("f96cb95f-4bef-4407-8e69-c6910af19a0d", "横琴");
			configParamMap.put("4880f2e3-2937-4e1d-8c83-e09952a77be1", "金湾");
			configParamMap.put("a15f9130-1296-457f-b98a-f16393341e47", "南屏");
			configParamMap.put("d147f749-c4c2-4cac-9009-f8517345291d", "湾仔");
			configParamMap.put("095afc52-a735-4bca-a05b-09363e105e11", "坦洲");
			configParamMap.put("086caee2-1aff-45e5-8f5a-515d28d6d76e", "南朗");
			configParamMap.put("c2b3b82a-3165-4811-bfc5-9682c3841c1a", "三乡");
			
		}else if("AreaName".equals(type)) {
			// A name that is missing here returns "" from getConfigParamMapValue rather than an
			// ID.
			configParamMap.put("新香洲", "b358e58f-3bf5-41f1-bf33-08379bf02ec2");
			configParamMap.put("金鼎", "e96b9ad2-60c7-4493-852c-08ea35f41145");
			configParamMap.put("吉大", "4b6a0d03-9666-448a-9c53-281e4a0fef0c");
			configParamMap.put("斗门", "02377947-22e8-467a-ba62-2b9262cf7773");
			configParamMap.put("唐家", "58c6f1ae-9e38-4975-85d2-3c555baa0aed");
			configParamMap.put("柠溪", "8ebba784-5f1f-4e8f-b9ab-54ff2f3a1c26");
			configParamMap.put("夏湾", "830b3ccf-6817-4aa5-9182-62075d233f50");
			configParamMap.put("上冲", "37e6448d-5048-4bbb-8b21-8179329f3110");
			configParamMap.put("老香洲", "a5a7262e-3637-499a-879c-8368ccf76dd8");
			configParamMap.put("三灶", "ba028329-425a-4a6c-a0ac-ada35d155bd3");
			configParamMap.put("前山", "d85855cc-7485-4786-9e7d-b6d047b1874f");
			configParamMap.put("拱北", "0d898710-6cec-4596-a34c-bef6b7c62ae4");
			configParamMap.put("白藤湖", "4ccc7167-0d52-490d-83b7-bf34b5bc8a78");
			configParamMap.put("横琴", "f96cb95f-4bef-4407-8e69-c6910af19a0d");
			configParamMap.put("金湾", "4880f2e3-2937-4e1d-8c83-e09952a77be1");
			configParamMap.put("南屏", "a15f9130-1296-457f-b98a-f16393341e47");
			configParamMap.put("湾仔", "d147f749-c4c2-4cac-9009-f8517345291d");
			configParamMap.put("坦洲", "095afc52-a735-4bca-a05b-09363e105e11");
			configParamMap.put("南朗", "086caee2-1aff-45e5-8f5a-515d28d6d76e");
			configParamMap.put("三乡", "c2b3b82a-3165-4811-bfc5-9682c3841c1a");
		}else if("PropertyType".equals(type)) {
			configParamMap.put("101", "普通住宅");
			configParamMap.put("102", "复式");
			configParamMap.put("103", "别墅");
			configParamMap.put("104", "车库");
			configParamMap.put("105", "车位");
		}else if("LowerOfBedroom".equals(type)) {
			configParamMap.put("0", "不限");
			configParamMap.put("1", "1房");
			configParamMap.put("2", "2房");
			configParamMap.put("3", "3房");
			configParamMap.put("4", "4房");
			configParamMap.put("5", "5房");
		}else if("UpperOfBedroom".equals(type)) {
			configParamMap.put("0", "不限");
			configParamMap.put("1", "1房");
			configParamMap.put("2", "2房");
			configParamMap.put("3", "3房");
			configParamMap.put("4", "4房");
			configParamMap.put("5", "5房");
			configParamMap.put("6", "5房以上");
		}else if("LiftDemand".equals(type)) {
			configParamMap.put("0", "任意");
			configParamMap.put("1", "需要");
			configParamMap.put("2", "不需要");
		}else if("FloorDemand".equals(type)) {
			configParamMap.put("0", "任意");
			configParamMap.put("1", "1-6层(低)");
			configParamMap.put("2", "7-11层(中)");
			configParamMap.put("3", "12-22层(高)");
			configParamMap.put("4", "22层以上(超高)");
		}else if("FitmentDemand".equals(type)) {
			configParamMap.put("0", "任意");
			configParamMap.put("1", "毛坯");
			configParamMap.put("2", "装修");
		}else if("houseUseType".equals(type)) {
			configParamMap.put("", "不限");
			configParamMap.put("pt1", "住宅");
			configParamMap.put("pt2", "商铺");
			configParamMap.put("pt3", "写字楼");
		}else if("imageType".equals(type)) {
			configParamMap.put("1", "外景");
			configParamMap.put("2", "客厅");
			configParamMap.put("3", "卧室");
			configParamMap.put("4", "卫生间");
			configParamMap.put("5", "户型图");
			configParamMap.put("6", "阳台");
			configParamMap.put("7", "其他");
		}else if("gender".equals(type)) {
			configParamMap.put("0", "男");
			configParamMap.put("1", "女");
		}else if("server".equals(type)) {
			configParamMap.put("0", "测试站");
			configParamMap.put("1", "验客宝");
			configParamMap.put("2", "正式站");
			configParamMap.put("3", "李明");
			configParamMap.put("4", "赵文博");
		}
		// Every branch falls through to this single return; none returns early.
		return configParamMap;
	}
	
	/**
	 * Builds a separate set of range tables in the same way as getConfigParamMap, returning an
	 * empty map for an unknown or null type; getConfigParamMapValue does not read these tables. A
	 * bare number is an upper bound in the first entry but a lower bound in the last. For
	 * "followTime", "3" is labelled within 3 days and "90" over 90 days, so the key alone does not
	 * say which end is open.
	 */
	public static Map<String, String> getSortTimeTipParamMap(String type) {
		Map<String, String> configParamMap=new LinkedHashMap<String, String>();
		if("followTime".equals(type)) {
			configParamMap.put("3", "3天内跟进");
			configParamMap.put("3-7", "7天内跟进");
			configParamMap.put("7-15", "15天内跟进");
			configParamMap.put("15-45", "45天内跟进");
			configParamMap.put("45-90", "90天内跟进");
			configParamMap.put("90", "90天以上跟进");
		}else if("updateTime".equals(type)) {
			configParamMap.put("3", "3天内更新");
			configParamMap.put("3-7", "7天内更新");
			configParamMap.put("7-15", "15天内更新");
			configParamMap.put("15-45", "45天内更新");
			configParamMap.put("45-90", "90天内更新");
			configParamMap.put("90", "90天以上更新");
		}else if("buildingTime".equals(type)) {
			configParamMap.put("3", "3天内登记");
			configParamMap.put("3-7", "7天内登记");
			configParamMap.put("7-15", "15天内登记");
			configParamMap.put("15-45", "45天内登记");
			configParamMap.put("45-90", "90天内登记");
			configParamMap.put("90", "90天以上登记");
		}else if("erHousePrice".equals(type)) {
			configParamMap.put("80", "80万以下");
			configParamMap.put("80-120", "80万至120万");
			configParamMap.put("120-150", "120万至150万");
			configParamMap.put("150-200", "150万至200万");
			configParamMap.put("200-300", "200万至300万");
			configParamMap.put("300", "300万以上");
		}else if("erHouseArea".equals(type)) {
			configParamMap.put("80", "80平以下");
			configParamMap.put("80-120", "80平至120平");
			configParamMap.put("120-180", "120平至180平");
			configParamMap.put("180-260", "180平至260平");
			configParamMap.put("260-300", "260平至300平");
			configParamMap.put("300", "300平以上");
		}
		return configParamMap;
	}
	
	/**
	 * 验证手机号合法性
	 * 即 手机号码是否为以"1"开头的11位数字
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// String.matches requires the whole string to match, so this accepts exactly eleven ASCII
		// digits starting with 1. "10000000000" passes, while a twelve-digit string, a leading "+"
		// or a space fails. A null argument throws NullPointerException from the matches call
		// instead of returning false.
		String regExp="1[0-9]{10}";
		if(phoneNumber.matches(regExp)) {
			return true;
		}else {
			return false;
		}
	}
	
	
}
