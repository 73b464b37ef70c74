/*
 * Wraps one Android SharedPreferences file, "UserCookie" unless another name is given, to store
 * and read string values by key. add writes one key at a time and commits it, and read returns ""
 * for a key that is absent. Every call looks the file up again through the held Context.
 */
package cn.com.calrera.kangbao.helper;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * 用户Cookie
 */
public class SharedHelper {

	private Context context = null;
	private String spName = "UserCookie";

	public SharedHelper(Context _context) {
		this.context = _context;
	}

	/**
	 * Use this constructor to keep values in a file other than the default "UserCookie".
	 */
	public SharedHelper(Context _context,String sp_Name) {
		this.context = _context;
		spName = sp_Name;
	}

	/**
	 * 
	 * 添加SharedPreferences数据
	 * @param key
	 * @param value
	 */
	public  void add(String key, String value) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
		SharedPreferences.Editor editor = context
				.getSharedPreferences(spName, 0).edit();		
		// A null value is stored as an empty string.
		editor.putString(key, value == ""  || value == null ? "" : value);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}
	
	/**
	 * 
	 * 读取用户的Sharedpreferences
	 * @param key
	 * @return
	 */
	public String read(String key) {
		SharedPreferences pref = context.getSharedPreferences(spName, 0);
		// The "" default makes a missing key look the same as a stored empty value.
		return pref.getString(key, "");
	}
}
