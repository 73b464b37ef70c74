/*
 * Implements user registration, profile update, login and lookup as HTTP GETs to the mobile
 * service, with a req number choosing the operation. registerUser and updateUser send the same
 * fields and return the raw reply. login and findUser both pass a non-empty reply to
 * getUserFromJsonStr, which turns the User array into one UserVo. No state is kept between calls.
 */
package cn.com.calrera.kangbao.service.impl;

import android.content.Context;

import cn.com.calrera.kangbao.helper.HttpHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IUserProvider;
import cn.com.calrera.kangbao.vo.UserVo;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteUserProvider implements IUserProvider {

	public RemoteUserProvider(Context ctx) {
	}

	@Override
	public String registerUser(String name, String pwd, String email,
			String sex, int age, float height, float weight, String mobile) {
		// Text fields are percent-encoded, while sex and the numbers are appended as is. For
		// example, age 30 and height 170.0f give age=30&height=170.0.
		return HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(name) + "&pwd=" + HttpHelper.encode(pwd) + "&email=" + HttpHelper.encode(email) + 
				"&sex=" + sex + "&age=" + age + "&height=" + height + "&weight=" + weight + "&mobile=" + HttpHelper.encode(mobile) + "&req=4"); 
	}
	
	@Override
	public String updateUser(String name, String pwd, String email,
			String sex, int age, float height, float weight, String mobile) {
		return HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(name) + "&pwd=" + HttpHelper.encode(pwd) + "&email=" + HttpHelper.encode(email) + 
				"&sex=" + sex + "&age=" + age + "&height=" + height + "&weight=" + weight + "&mobile=" + HttpHelper.encode(mobile) + "&req=8"); 
	}
	
	@Override
	public UserVo login(String key, String pwd) {
		UserVo u = null;
		// The key argument is sent as the username parameter.
		String jsonStr = HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(key) + "&pwd=" + HttpHelper.encode(pwd) + "&req=7"); 
		// An empty body, "-1" or a lone CRLF skips parsing, so u stays null.
		if (!StringHelper.isEmpty(jsonStr) && !"-1".equals(jsonStr) && !"\r\n".equals(jsonStr)) {
			u = getUserFromJsonStr(jsonStr);
		}
		return u;
	}

	@Override
	public UserVo findUser(String username, String pwd) {
		UserVo u = null;
		String jsonStr = HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&req=9"); 
		if (!StringHelper.isEmpty(jsonStr) && !"-1".equals(jsonStr) && !"\r\n".equals(jsonStr)) {
			u = getUserFromJsonStr(jsonStr);
		}
		return u;
	}
	
	/**
	 * Reads only the first element of the User array, and an empty array returns null. An
	 * exception before the UserVo is created also returns null. An exception after it is created
	 * returns the object partly filled: for example, a non-numeric age leaves age, height, weight
	 * and mobile unset.
	 */
	private UserVo getUserFromJsonStr(String jsonStr) {
		UserVo m = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr); 
			JSONArray names = jsonObject.getJSONArray("User");
			
			if (names.length()> 0) {
				JSONObject js = names.optJSONObject(0);
				m = new UserVo();  
				m.setUsername(js.getString("username"));
				m.setPwd(js.getString("pwd"));
				m.setSex(js.getString("sex"));
				m.setEmail(js.getString("email"));
				m.setAge(Integer.parseInt(StringHelper.nullToZero(js.getString("age"))));
				m.setHeight(Float.parseFloat(StringHelper.nullToZero(js.getString("height"))));
				m.setWeight(Float.parseFloat(StringHelper.nullToZero(js.getString("weight"))));
				m.setMobile(js.getString("mobile"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}
}
