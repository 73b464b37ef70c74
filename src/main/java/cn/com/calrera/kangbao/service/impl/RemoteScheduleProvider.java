/*
 * Implements the schedule provider by sending each operation as an HTTP GET to one mobile service
 * endpoint, with a req number in the query choosing the operation and HttpHelper.encode applied to
 * the user name and password. Write calls hand back the server's reply string unchanged. Read
 * calls treat an empty body, "-1" or a bare CRLF as no data. Otherwise they parse the body with
 * org.json, either taking the first element of a named array or handing the body to a private
 * parser that builds value objects field by field. The class has no fields, so calls may come in
 * any order.
 */
package cn.com.calrera.kangbao.service.impl;

import android.content.Context;

import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.helper.HttpHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.vo.DailyRecordVo;
import cn.com.calrera.kangbao.vo.RecFoodVo;
import cn.com.calrera.kangbao.vo.RecSportVo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteScheduleProvider implements IScheduleProvider {
	
	public RemoteScheduleProvider(Context ctx) {
	}
	
	@Override
	public String recordWeight(String username, String pwd, String recordDate,
			float weight) {
		// The float weight is appended with Java's default float-to-string conversion, for example
		// 62.5f gives weight=62.5. The reply is returned without parsing.
		return HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&recordDate=" + recordDate + "&weight=" + weight + "&req=6"); 
	}
	
	@Override
	public String findRecSportMinutes(String username, String pwd, String recordDate,
			String sportId) {
		try {
		String jsonStr = HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&recordDate=" + recordDate + "&sportId=" + sportId + "&req=12"); 
		// Any of the three no-data replies skips parsing and falls through to the null return
		// below.
		if (!StringHelper.isEmpty(jsonStr) && !"-1".equals(jsonStr) && !"\r\n".equals(jsonStr)) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// getJSONArray throws when the RecSport key is missing or is not an array, and the
			// catch turns that into null. For example, {"RecSport":[{"recMinutes":"30"}]} yields
			// "30", while {"RecSport":[]} yields null.
			JSONArray names = jsonObject.getJSONArray("RecSport");
			if (names.length()> 0) {
				// Only the first row is read, and any later rows are ignored. If that row is not
				// an object, optJSONObject gives null and the resulting NullPointerException is
				// caught, so the method returns null.
				JSONObject js = names.optJSONObject(0);
				return js.getString("recMinutes");
			} 
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String findRecWeight(String username, String pwd, String recordDate) {
		try {
		String jsonStr = HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&recordDate=" + recordDate + "&req=10"); 
		if (!StringHelper.isEmpty(jsonStr) && !"-1".equals(jsonStr) && !"\r\n".equals(jsonStr)) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Same shape as findRecSportMinutes, but reads the first row of RecWeight. For
			// example, {"RecWeight":[{"weight":"61.0"}]} returns "61.0", and an empty array or any
			// parse failure returns null.
			JSONArray names = jsonObject.getJSONArray("RecWeight");
			if (names.length()> 0) {
				JSONObject js = names.optJSONObject(0);
				return js.getString("weight");
			} 
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String recordSport(String username, String pwd, String recordDate,
			String recMinutes, String sportId) {
		return HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&recordDate=" + recordDate + "&recMinutes=" + recMinutes + "&sportId=" + sportId + "&req=11"); 
	}

	@Override
	public String findRecFood(String username, String pwd, String recordDate,
			String timeTag, String foodId) {
		return null;
	}

	@Override
	public String recordFood(String username, String pwd, String recordDate,
			String weight, String timeTag, String foodId) {
		// weight, timeTag and foodId go out exactly as the caller's strings, and the reply is
		// returned unparsed.
		return HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&recordDate=" + recordDate + "&weight=" + weight + "&timeTag=" + timeTag + "&foodId=" + foodId + "&req=13"); 
	}

	@Override
	public String addFavorite(String username, String pwd, String foodId) {
		return HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&foodId=" + foodId + "&req=15"); 
	}

	@Override
	public ArrayList<DailyRecordVo> findDailyRecords(String username,
			String pwd, int pageIndex) {
		ArrayList<DailyRecordVo> dailyRecords = null;
		// pageIndex is appended as a decimal integer; the server decides which records belong to
		// each page.
		String jsonStr = HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&pageIndex=" + pageIndex  + "&req=16"); 
		// Unlike the single-value lookups, this never returns null: a no-data reply produces a
		// fresh empty list.
		if (!StringHelper.isEmpty(jsonStr) && !"-1".equals(jsonStr) && !"\r\n".equals(jsonStr)) {
			dailyRecords = getDailyRecordsFromJson(jsonStr);
		} else {
			dailyRecords = new ArrayList<DailyRecordVo>();
		}
		return dailyRecords;
	}

	@Override
	public ArrayList<RecFoodVo> findRecFoodsByDate(String username,
			String pwd, String recordDate, int timeTag) {
		ArrayList<RecFoodVo> recFoods = null;
		// timeTag is an int here, appended in decimal, whereas recordFood takes it as a String.
		String jsonStr = HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&recordDate=" + recordDate + "&timeTag=" + timeTag + "&req=17"); 
		if (!StringHelper.isEmpty(jsonStr) && !"-1".equals(jsonStr) && !"\r\n".equals(jsonStr)) {
			recFoods = getRecFoodsFromJson(jsonStr);
		} else {
			recFoods = new ArrayList<RecFoodVo>();
		}
		return recFoods;
	}

	@Override
	public ArrayList<RecSportVo> findRecSportsByDate(String username,
			String pwd, String recordDate) {
		ArrayList<RecSportVo> recSports = null;
		String jsonStr = HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?username=" + HttpHelper.encode(username) + "&pwd=" + HttpHelper.encode(pwd) + "&recordDate=" + recordDate + "&req=18"); 
		// As in the other list lookups, a no-data reply gives an empty list rather than null.
		if (!StringHelper.isEmpty(jsonStr) && !"-1".equals(jsonStr) && !"\r\n".equals(jsonStr)) {
			recSports = getRecSportsFromJson(jsonStr);
		} else {
			recSports = new ArrayList<RecSportVo>();
		}
		return recSports;
	}
	
	/**
	 * Builds one RecFoodVo per element of the RecFoods array. Each numeric field is read as a
	 * string, passed through StringHelper.nullToZero, then parsed by the matching Long, Float or
	 * Integer parser. Any exception ends the loop and returns the rows collected so far. For
	 * example, if the third row has a non-numeric foodHeat, only the first two rows come back.
	 */
	private ArrayList<RecFoodVo> getRecFoodsFromJson(String jsonStr) {
		ArrayList<RecFoodVo> recFoods = new ArrayList<RecFoodVo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray names = jsonObject.getJSONArray("RecFoods");

			for (int i = 0; i < names.length(); i++) {
				JSONObject js = names.optJSONObject(i);
				RecFoodVo dr = new RecFoodVo();
				dr.setRecFoodId(Long.parseLong(StringHelper.nullToZero(js.getString("recFoodId"))));
				// recDate is converted by DateHelper.parse.
				dr.setRecDate(DateHelper.parse(js.getString("recDate")));
				dr.setFoodId(Long.parseLong(StringHelper.nullToZero(js.getString("foodId"))));
				dr.setUserId(Long.parseLong(StringHelper.nullToZero(js.getString("userId"))));
				dr.setRecWeight(Float.parseFloat(StringHelper.nullToZero(js.getString("recWeight"))));
				dr.setTimeTag(Integer.parseInt(StringHelper.nullToZero(js.getString("timeTag"))));
				dr.setFoodName(js.getString("foodName"));
				dr.setFoodHeat(Float.parseFloat(StringHelper.nullToZero(js.getString("foodHeat"))));
				recFoods.add(dr);
			}
		} catch (Exception e) {
		e.printStackTrace();
		}
		return recFoods;
	}
	
	/**
	 * Same pattern as getRecFoodsFromJson, but over the RecSports array. recMinutes is parsed as
	 * an int, and a failure part way through returns the rows already added.
	 */
	private ArrayList<RecSportVo> getRecSportsFromJson(String jsonStr) {
		ArrayList<RecSportVo> recSports = new ArrayList<RecSportVo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray names = jsonObject.getJSONArray("RecSports");

			for (int i = 0; i < names.length(); i++) {
				JSONObject js = names.optJSONObject(i);
				RecSportVo dr = new RecSportVo();
				dr.setRecSportId(Long.parseLong(StringHelper.nullToZero(js.getString("recSportId"))));
				dr.setRecDate(DateHelper.parse(js.getString("recDate")));
				dr.setSportId(Long.parseLong(StringHelper.nullToZero(js.getString("sportId"))));
				dr.setUserId(Long.parseLong(StringHelper.nullToZero(js.getString("userId"))));
				dr.setRecMinutes(Integer.parseInt(StringHelper.nullToZero(js.getString("recMinutes"))));
				dr.setSportName(js.getString("sportName"));
				dr.setSportHeat(Float.parseFloat(StringHelper.nullToZero(js.getString("sportHeat"))));
				recSports.add(dr);
			}
		} catch (Exception e) {
		e.printStackTrace();
		}
		return recSports;
	}
	
	/**
	 * Reads recDate and four numeric totals from each DailyRecords row, including the value set
	 * through setLST. As with the other parsers, an exception keeps the rows added before it.
	 */
	private ArrayList<DailyRecordVo> getDailyRecordsFromJson(String jsonStr) {
		ArrayList<DailyRecordVo> dailyRecords = new ArrayList<DailyRecordVo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray names = jsonObject.getJSONArray("DailyRecords");

			for (int i = 0; i < names.length(); i++) {
				JSONObject js = names.optJSONObject(i);
				DailyRecordVo dr = new DailyRecordVo();
				dr.setRecordDate(DateHelper.parse(js.getString("recDate")));
				dr.setFoodHeat(Float.parseFloat(StringHelper.nullToZero(js.getString("foodHeat"))));
				dr.setSportHeat(Float.parseFloat(StringHelper.nullToZero(js.getString("sportHeat"))));
				dr.setLST(Float.parseFloat(StringHelper.nullToZero(js.getString("LST"))));
				dr.setWeight(Float.parseFloat(StringHelper.nullToZero(js.getString("weight"))));
				dailyRecords.add(dr);
			}
		} catch (Exception e) {
		e.printStackTrace();
		}
		return dailyRecords;
	}

	@Override
	public String deleteRecFood(String recFoodId) {
		// Only the record id is sent, with no user name or password; the reply is returned as is.
		return HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?recFoodId=" + recFoodId + "&req=19"); 
	}

	@Override
	public String deleteRecSport(String recSportId) {
		// Mirrors deleteRecFood for sport records, again sending only the id.
		return HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?recSportId=" + recSportId + "&req=21"); 
	}
}
