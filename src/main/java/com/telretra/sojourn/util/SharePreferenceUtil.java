/*
 * Wraps one SharedPreferences file opened in private mode and offers typed getters and setters
 * over fixed keys: the logged-in agent, role flags, the current city, cached JSON strings,
 * unread-message state and assorted switches. Every setter writes through one Editor kept for the
 * life of the instance and calls commit, so the value is on storage before the setter returns.
 * Each getter reads with its own default for keys never written. Getters and setters pair only by
 * key string, so renaming a key on one side makes the getter fall back to its default.
 */
package com.telretra.sojourn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.AgentEntity;
import com.telretra.sojourn.entity.CityListEntity;

import java.util.List;

/**
 * 设置及保存一些简单的信息帮助类
 */
@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {

	/**
	 * Reader for the preference file; every getter goes through it.
	 */
	private SharedPreferences sp;
	/**
	 * Created once in the constructor and reused by every setter; puts from any method wait in it
	 * until the next commit, which writes them together.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Process-wide instance, created on the first getInstance call.
	 */
	private static SharePreferenceUtil sInstance = null;

	@SuppressLint("CommitPrefEdits")
	private SharePreferenceUtil(Context context, String preferenceFileName) {
		sp = context
				.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * Builds the instance on first use from the given context and file name. Later calls return
	 * that same instance and ignore both arguments, so the file picked by the first caller is the
	 * one every caller uses.
	 */
	public static SharePreferenceUtil getInstance(Context context,
			String preferenceFileName) {
		if (sInstance == null) {
			sInstance = new SharePreferenceUtil(context, preferenceFileName);
		}
		return sInstance;
	}

	/**
	 * 存取员工工作身份
	 * @param roles
	 */
	public void setAgentRoles(List<String> roles){
		// All five role keys are rewritten on every call: true if the list holds that exact
		// string, false otherwise, so a role dropped from the list is cleared rather than left
		// over. Other strings are not stored, and a null list throws NullPointerException at the
		// first indexOf. Example: ["sale","hwzy"] leaves sale and hwzy true and the other three
		// false.
		if(roles.indexOf("teamLeader")!=-1){
			editor.putBoolean("teamLeader", true);
			editor.commit();
		}else{
			editor.putBoolean("teamLeader", false);
			editor.commit();
		}
		if(roles.indexOf("xmzy")!=-1){
			editor.putBoolean("xmzy", true);
			editor.commit();
		}else{
			editor.putBoolean("xmzy", false);
			editor.commit();
		}
		if(roles.indexOf("sale")!=-1){
			editor.putBoolean("sale", true);
			editor.commit();
		}else{
			editor.putBoolean("sale", false);
			editor.commit();
		}
		if(roles.indexOf("hwzy")!=-1){
			editor.putBoolean("hwzy", true);
			editor.commit();
		}else{
			editor.putBoolean("hwzy", false);
			editor.commit();
		}
		if(roles.indexOf("ljzy")!=-1){
			editor.putBoolean("ljzy", true);
			editor.commit();
		}else{
			editor.putBoolean("ljzy", false);
			editor.commit();
		}
	}
	
	/**
	 * 获取员工工作身份
	 */
	public boolean getAgentRoles(String key){
	   // Returns false for any key never written, including every role key before setAgentRoles
	   // has run.
	   return sp.getBoolean(key, false);
	}
	
	public void setMIRegisterId(String register) {
		editor.putString("MIRegisterId", register);
		editor.commit();
	}

	public String getMIRegisterId() {
		return sp.getString("MIRegisterId", "");
	}

	/**
	 * 存入用于测试的IP
	 * @param ip
	 */
	public void SetDebugIP(int ip){
		editor.putInt("debugIp", ip);
		editor.commit();
	}

	/**
	 * 获取测试IP
	 * @return
     */
	public int GetDebugIP(){
		// Returns 0 until SetDebugIP has stored a value.
		return sp.getInt("debugIp", 0);
	}

	public void setSign(String val) {
		editor.putString("sign", val);
		editor.commit();
	}
	public String getSign() {
		return sp.getString("sign", "");
	}

	public void setProjectId(String val) {
		editor.putString("projectId", val);
		editor.commit();
	}
	public String getProjectId() {
		return sp.getString("projectId", "");
	}
	public void setHouseProjectId(String val) {
		editor.putString("HouseProjectId", val);
		editor.commit();
	}
	public String getHouseProjectId() {
		// Unlike getProjectId, falls back to "17" rather than an empty string when nothing is
		// stored.
		return sp.getString("HouseProjectId", "17");
	}

	public void setIsShowImageWithoutWifi(boolean isNeed) {
		editor.putBoolean("isShowImageWithoutWifi", isNeed);
		editor.commit();
	}

	public boolean getIsShowImageWithoutWifi() {
		// Defaults to true, so the option stays on until it is set to false; the upload switch
		// below behaves the same.
		return sp.getBoolean("isShowImageWithoutWifi", true);
	}

	public void setIsUploadImageWithoutWifi(boolean isNeed) {
		editor.putBoolean("isUploadImageWithoutWifi", isNeed);
		editor.commit();
	}

	public boolean getIsUploadImageWithoutWifi() {
		return sp.getBoolean("isUploadImageWithoutWifi", true);
	}

	public void setWaitDeleteFolder(String folder) {
		editor.putString("waitDeleteFolder", folder);
		editor.commit();
	}

	public String getWaitDeleteFolder() {
		return sp.getString("waitDeleteFolder", "");
	}

	/**
	 * Builds a fresh AgentEntity from the keys setAgent writes; the phone number comes from
	 * "Account" and the login password from "Password". Every field defaults to an empty string
	 * except agentSex, which defaults to "0", so with nothing stored the result is an entity with
	 * empty id and token, not null.
	 */
	public AgentEntity getAgent() {

		AgentEntity agent = new AgentEntity();
		agent.agentId = sp.getString("agentId", "");
		agent.agentTel = sp.getString("Account", "");
		agent.agentLoginPassword = sp.getString("Password", "");
		agent.agentName = sp.getString("agentName", "");
		agent.agentRealName = sp.getString("agentRealName", "");
		agent.agentIdCard = sp.getString("agentIdCard", "");
		agent.agentSex = sp.getString("agentSex", "0");
		agent.sellerId = sp.getString("sellerId", "");
		agent.newLoginTime = sp.getString("newLoginTime", "");
		agent.sellerShortName = sp.getString("sellerShortName", "");
		agent.sellerNo = sp.getString("sellerNo", "");
		agent.agentUid = sp.getString("agentUid", "");
		agent.agentToken = sp.getString("agentToken", "");
		agent.rolesType = sp.getString("rolesType", "");
		return agent;
	}

	/**
	 * Puts all fourteen agent fields and commits once, so they reach storage in a single write;
	 * each key must match the one read in getAgent.
	 */
	public void setAgent(AgentEntity agent) {
		editor.putString("agentId", agent.agentId);
		editor.putString("Account", agent.agentTel);
		editor.putString("Password", agent.agentLoginPassword);
		editor.putString("agentName", agent.agentName);
		editor.putString("agentRealName", agent.agentRealName);
		editor.putString("agentIdCard", agent.agentIdCard);
		editor.putString("agentSex", agent.agentSex);
		editor.putString("sellerId", agent.sellerId);
		editor.putString("newLoginTime", agent.newLoginTime);
		editor.putString("sellerShortName", agent.sellerShortName);
		editor.putString("sellerNo", agent.sellerNo);
		editor.putString("agentUid", agent.agentUid);
		editor.putString("agentToken", agent.agentToken);
		editor.putString("rolesType", agent.rolesType);

		editor.commit();
	}

	public void setCurrentCity(CityListEntity city) {
		editor.putString("cityId", city.cityId);
		editor.putString("cityName", city.cityName);
		editor.commit();
	}

	public CityListEntity getCurrentCity() {
		CityListEntity city = new CityListEntity();

		// With nothing stored, returns the fixed default id and name; setCurrentCity always writes
		// both keys together, so stored values come back as a pair.
		city.cityId = sp.getString("cityId", "756");

		city.cityName = sp.getString("cityName", "珠海");

		return city;
	}

	/**
	 * 设置首页串串推荐缓存数据
	 * 
	 * @param json
	 * @param CacVer
	 */
	public void setHomeRecommend(String json, String CacVer) {
		// The JSON and its version are committed in one write, so getHomeRecommend and
		// getHomeRecommendVer read back a matching pair.
		editor.putString("home_recommend", json);
		editor.putString("home_recommend_ver", CacVer);
		editor.commit();
	}
	
	public void setUnReadInfoIsRead(boolean isread){
		editor.putBoolean("isRead", isread);
		editor.commit();
	}
	
	public boolean getUnReadInfoIsRead(){
		return sp.getBoolean("isRead", false);
	}
	
	public void setUnReadInfoLastTime(String time){
		editor.putString("lastTime", time);
		editor.commit();
	}
	
	
	public String getUnReadInfoLastTime(){
		// Defaults to the string "0" rather than empty, as does the temporary copy read by
		// getUnReadInfoLastTimeTemp.
		return sp.getString("lastTime", "0");
	}
	
	public void setUnReadInfoLastTimeTemp(String time){
		editor.putString("lastTimeTemp", time);
		editor.commit();
	}
	
	public int getUnReadCount(){
		return sp.getInt("UnReadCount", 0);
	}
	
	public void setUnReadCount(int count){
		editor.putInt("UnReadCount", count);
		editor.commit();
	}
	
	public String getUnReadInfoLastTimeTemp(){
		return sp.getString("lastTimeTemp", "0");
	}
	
	public String getHomeRecommend() {
		return sp.getString("home_recommend", "");
	}

	/**
	 * 获取首页串串推荐缓存数据版本号
	 * 
	 * @return
	 */
	public String getHomeRecommendVer() {
		return sp.getString("home_recommend_ver", "");
	}
	
	/**
	 * 检测app更新的时间
	 * 
	 */
	public void setLastCheckAppUpdateTime(long lastCheckAppUpdateTime) {
		// Stored as decimal text, so getLastCheckAppUpdateTime returns a String that callers parse
		// back to long, and an empty string if no time was ever saved. Example: 1500 is stored and
		// read back as "1500".
		editor.putString("lastCheckAppUpdateTime", String.valueOf(lastCheckAppUpdateTime));
		editor.commit();
	}
	
	/**
	 * 获取检测app更新的时间
	 * 
	 */
	public String getLastCheckAppUpdateTime() {
		return sp.getString("lastCheckAppUpdateTime", "");
	}
	
	/**
	 * 推荐委托列表图片资源信息
	 * @param json
	 */
	public void setEntrustIndexResource(String json){
		editor.putString("entrustIndexResource", json);
		editor.commit();
	}
	
	/**
	 * 获取推荐委托列表图片资源信息
	 * @return
	 */
	public String getEntrustIndexResource() {
		return sp.getString("entrustIndexResource", "");
	}
	
	/**
	 * 保存所有委托列表图片资源信息
	 * @param json
	 */
	public void setEntrustByHouseResource(String json) {
		editor.putString("entrustByHouseResource", json);
		editor.commit();
	}
	
	/**
	 * 获取所有委托列表图片资源信息
	 * @return
	 */
	public String getEntrustByHouseResource() {
		return sp.getString("entrustByHouseResource", "");
	}
	
	/**
	 * 保存我的委托列表图片资源信息
	 * @param json
	 */
	public void setEntrustByMyHouseResource(String json) {
		editor.putString("entrustByMyHouseResource", json);
		editor.commit();
	}
	
	/**
	 * 获取我的委托列表图片资源信息
	 * @return
	 */
	public String getEntrustByMyHouseResource() {
		return sp.getString("entrustByMyHouseResource", "");
	}
	
	/**
	 * 保存买方委托列表图片资源信息
	 * @param json
	 */
	public void setEntrustSaleHouseResource(String json){
		editor.putString("entrustSaleHouseResource", json);
		editor.commit();
	}
	
	/**
	 * 获取买方委托列表图片资源信息
	 * @return
	 */
	public String getEntrustSaleHouseResource() {
		return sp.getString("entrustSaleHouseResource", "");
	}
	
	/**
	 * 保存买方我的委托列表图片资源信息
	 * @param json
	 */
	public void setEntrustSaleMyHouseResource(String json){
		editor.putString("entrustSaleMyHouseResource", json);
		editor.commit();
	}
	
	/**
	 * 获取买方我的委托列表图片资源信息
	 * @return
	 */
	public String getEntrustSaleMyHouseResource() {
		return sp.getString("entrustSaleMyHouseResource", "");
	}
	

	/**
	 * 短信状态
	 */
	public void setSMSstatus(String status){
		editor.putString("SMSstatus", status);
		editor.commit();
	}

	public String getSMSstatus(){
		return sp.getString("SMSstatus", "");
	}

	public void setGuideVer(){
		editor.putInt(Define.GUIDE_VERSION_NAME, Define.GUIDE_VERSION_CODE);
		editor.commit();
	}

	public int getGuideVer(){
		// Returns 0 until setGuideVer has run; after that, the Define.GUIDE_VERSION_CODE value in
		// force when setGuideVer last stored it.
		return sp.getInt(Define.GUIDE_VERSION_NAME, 0);
	}
}
