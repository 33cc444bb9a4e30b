/*
 * Keeps session and profile values for the whole process in the SharedPreferences file META,
 * through one lazily created instance. The first call with a non-null context creates that
 * instance, and later calls ignore their argument. Each setter commits synchronously, so a read
 * right after a write returns the new value. ParseUtil and HttpUtil read the ticket and role here
 * and write the balance, price and verified flag.
 */
package com.cydanex.translator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置信息
 */ 
public class PersonalPreference {
	public static final String TAG = "SOHU_Info";
	public static final String META = "META";
	
	/**
	 * This is created on first use and shared by all callers.
	 */
	private static PersonalPreference instance = null;
	
	public Context context;
	public SharedPreferences metaPref;
	public SharedPreferences tag;
	
	private PersonalPreference(Context context) {
		this.context = context;
		metaPref = context.getSharedPreferences(META, Context.MODE_PRIVATE);
		tag = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}
	
	public static PersonalPreference getInstance(Context context){
		// A null context before the first creation returns null. After creation the argument is
		// not used.
		if(instance == null && context != null){
			instance = new PersonalPreference(context);
		}
		return instance;
	}

	/**
	 * @return 用户账号
	 */
	public String getUserPhone(){
		return metaPref.getString("UserPhone", "");
	}
	
	public void setUserPhone(String userPhone){
		// commit writes to storage before returning, which is why readers elsewhere see the value
		// at once. All setters below follow the same pattern.
		metaPref.edit().putString("UserPhone", userPhone).commit();
	}
	
	/**
	 * @return 发送消息时的显示的昵称
	 */
	public String getToNickName(){
		return metaPref.getString("ToNickName", "unknow");
	}
	
	public void setToNickName(String toNickName){
		metaPref.edit().putString("ToNickName", toNickName).commit();
	}
	
	/**
	 * @return 昵称
	 */
	public String getNickName(){
		return metaPref.getString("NickName", "unknow");
	}

	public void setSex(int sex){
		metaPref.edit().putInt("Sex", sex).commit();
	}

	public int getSex(){
		return metaPref.getInt("Sex", 1);
	}
	
	public void setNickName(String nickName){
		metaPref.edit().putString("NickName", nickName).commit();
	}
	
	/**
	 * @return 客户端角色  0：客户，1：翻译
	 */
	public String getRole(){
		// The default "0" makes an unset user a customer. ParseUtil.getBalance checks for "1" to
		// pick the translator wallet screen.
		return metaPref.getString("Role", "0");
	}
	
	/**
	 * 设置角色属性
	 * @param role 0：客户，1：翻译
	 */
	public void setRole(String role){
		metaPref.edit().putString("Role", role).commit();
	}

	public String getTicket(){
		// When no ticket has been stored, "0" is sent as the ticket in every request.
		return metaPref.getString("Ticket", "0");
	}
	
	public void setTicket(String ticket){
		metaPref.edit().putString("Ticket", ticket).commit();
	}
	
	/**
	 * @return 用户头像地址
	 */
	public String getProfileImageUrl() {
		return metaPref.getString("ProfileImageUrl", "");
	}
	
	public void setProfileImageUrl(String profileImageUrl){
		metaPref.edit().putString("ProfileImageUrl", profileImageUrl).commit();
	}
	
	/** 取消订单次数 **/
	public int getCancelOrderTimes(){
		return metaPref.getInt("CancelOrderTimes", 0);
	}
	
	/** 取消次数加1**/
	public void addCancelOrderTimes(){
		// This reads and then writes the count, for example a stored 2 becomes 3. The reset
		// methods write 0 rather than removing the key, so the getter returns the same value
		// either way.
		int times = getCancelOrderTimes();
		metaPref.edit().putInt("CancelOrderTimes", times + 1).commit();
	}
	
	/**重置取消订单次数**/
	public void resetCancelOrderTimes(){
		metaPref.edit().putInt("CancelOrderTimes", 0).commit();
	}
	
	/** 输入次数**/
	public int getTryTimes(){
		return metaPref.getInt("TryTimes", 0);
	}
	
	/** 输入次数加1**/
	public void addTryTimes(){
		int times = getTryTimes();
		metaPref.edit().putInt("TryTimes", times + 1).commit();
	}
	
	/**重置输入次数**/
	public void resetTryTimes(){
		metaPref.edit().putInt("TryTimes", 0).commit();
	}
	
	/**
	 * @return 定位地址
	 */
	public String getLocation(){
		return metaPref.getString("Location", "unknown");
	}
	
	public void setLocation(String location){
		metaPref.edit().putString("Location", location).commit();
	}
	
	/** 钱包余额 **/
	public String getBalance(){
		// The balance is kept as text, as normalized by ParseUtil.getBalance, for example "12.5".
		return metaPref.getString("Balance", "0");
	}
	
	public void setBalance(String balance){
		metaPref.edit().putString("Balance", balance).commit();
	}
	
	/** 抢单时返回的id **/
	public String getReceiverId(){
		return metaPref.getString("ReceiverId", "");
	}
	
	public void setReceiverId(String receiverId){
		metaPref.edit().putString("ReceiverId", receiverId).commit();
	}
	
	/** 用户Id **/
	public String getUserId(){
		return metaPref.getString("UserId", "unknown");
	}
	
	public void setUserId(String userId){
		metaPref.edit().putString("UserId", userId).commit();
	}
	
	/** 实时翻译数量 **/
	public String getRealTimeNum() {
		// Unset counts return "2" here and "3" for getBespeakNum.
		return metaPref.getString("RealTimeNum", "2");
	}
	
	public void setRealTimeNum(String realTimeNum){
		metaPref.edit().putString("RealTimeNum", realTimeNum).commit();
	}
	/** 订单翻译数量**/
	public String getBespeakNum() {
		return metaPref.getString("BespeakNum", "3");
	}
	
	public void setBespeakNum(String bespeakNum){
		metaPref.edit().putString("BespeakNum", bespeakNum).commit();
	}
	
	/** 本地头像地址**/
	public String getAvatarLocalPath() {
		return metaPref.getString("AvatarLocalPath", "unknown");
	}
	
	public void setAvatarLocalPath(String path){
		metaPref.edit().putString("AvatarLocalPath", path).commit();
	}
	
	/**英语价格**/
	public String getEnPrice(){
		// This stays empty until ParseUtil.getLanguage stores the price of the item with id 1.
		return metaPref.getString("EnPrice", "");
	}
	
	public void setEnPrice(String enPrice){
		metaPref.edit().putString("EnPrice", enPrice).commit();
	}
	
	/** 语言 **/
	public String getLanguage() {
		return metaPref.getString("Language", "");
	}
	
	public void setLanguage(String language){
		metaPref.edit().putString("Language", language).commit();
	}
	
	/** 是否认证通过 **/
	public boolean isInditified() {
		// HttpUtil.indentifyFile sets this to true after a successful upload.
		return metaPref.getBoolean("Inditify", false);
	}
	
	public void setInditified(boolean inditify){
		metaPref.edit().putBoolean("Inditify", inditify).commit();
	}
	
	/** 是否开启推送**/
	public boolean isPushOpen() {
		// The default is true, so push counts as enabled until it is turned off.
		return metaPref.getBoolean("pushopen", true);
	}
	
	public void setPushOpen(boolean pushopen){
		metaPref.edit().putBoolean("pushopen", pushopen).commit();
	}

    public void clear() {
    	// This removes every META key, so getTicket and getRole fall back to "0", the counters to
    	// 0, and isInditified to false.
    	metaPref.edit().clear().commit();
    }
}
