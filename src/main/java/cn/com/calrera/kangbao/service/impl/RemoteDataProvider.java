/*
 * Fetches food and sport data over HTTP GET from one fixed service URL and turns the JSON replies
 * into FoodDescVo and SportBriefVo objects. Each public method builds a query from SERVER, its
 * arguments and a req code, then calls HttpHelper.queryStringForGet. An empty, "-1" or "\r\n"
 * reply means no data; any other reply goes to a parser. The list methods share getFoodsFromJson
 * or getSportsFromJson and return an empty list rather than null, while getFood and getSport read
 * only the first element and return null when there is nothing. No state is kept between calls.
 */
package cn.com.calrera.kangbao.service.impl;

import android.content.Context;

import cn.com.calrera.kangbao.helper.CollectionUtils;
import cn.com.calrera.kangbao.helper.HttpHelper;
import cn.com.calrera.kangbao.helper.Predicate;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IDataProvider;
import cn.com.calrera.kangbao.vo.FoodDescVo;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/***
 * 远程数据提供
 */
public class RemoteDataProvider implements IDataProvider {
	/**
	 * The base URL ends in '?', so each method appends its parameters directly, e.g.
	 * getFoodsById(3, 0) requests SERVER + "id=3&pg=0&req=1".
	 */
	private static final String SERVER = "http://203.0.113.10:8888/kangbao/servlet/mobileService?";

	/**
	 * The context argument is not stored; an instance carries no state of its own.
	 */
	public RemoteDataProvider(Context ctx) {
	}

	/***
	 * 从json字符串中解析出食物详情列表
	 * @param str
	 *            json字符串
	 * @return 食物详情列表
	 */
	private ArrayList<FoodDescVo> getFoodsFromJson(String str) {
		// Created before the try so that a failure partway still returns the records converted
		// before it, or an empty list.
		ArrayList<FoodDescVo> foodDetails = new ArrayList<FoodDescVo>();
		try {
			Gson gson = new Gson();
			// The reply must be a JSON array; each element is cast to LinkedHashMap, and any other
			// element type throws into the catch below.
			List JSONList = gson.fromJson(str, List.class);
			for (int i = 0; i < JSONList.size(); i++) {
				LinkedHashMap js = (LinkedHashMap) JSONList.get(i);
				FoodDescVo detail = new FoodDescVo();
				// String.valueOf turns an absent key into the text "null" rather than a null
				// reference.
				detail.setFoodId(String.valueOf(js.get("foodId")));
				detail.setName(String.valueOf(js.get("name")));
				detail.setImageUrl(String.valueOf(js.get("imageUrl")));
				detail.setCategory(String.valueOf(js.get("category")));
				// heat, weight and stars must be JSON strings for the cast; missing or blank
				// values become "0", so a missing heat gives 0.0f, while non-numeric text throws
				// and ends parsing.
				detail.setHeat(Float.parseFloat(StringHelper.nullToZero((String) js
						.get("heat"))));
				detail.setWeight(Float.parseFloat(StringHelper
						.nullToZero((String) js.get("weight"))));				
				detail.setStars(Integer.parseInt(StringHelper.nullToZero((String) js.get("stars"))));
				// Eight title/text pairs are read in order, title1/text1 through title8/text8, so
				// index i of both lists starts out as the same section.
				ArrayList<String> titleList = new ArrayList<String>(8);
				ArrayList<String> contentList = new ArrayList<String>(8);
				detail.setTitleList(titleList);
				detail.setContentList(contentList);
				titleList.add((String) js.get("title1"));
				contentList.add((String) js.get("text1"));
				titleList.add((String) js.get("title2"));
				contentList.add((String) js.get("text2"));
				titleList.add((String) js.get("title3"));
				contentList.add((String) js.get("text3"));
				titleList.add((String) js.get("title4"));
				contentList.add((String) js.get("text4"));
				titleList.add((String) js.get("title5"));
				contentList.add((String) js.get("text5"));
				titleList.add((String) js.get("title6"));
				contentList.add((String) js.get("text6"));
				titleList.add((String) js.get("title7"));
				contentList.add((String) js.get("text7"));
				titleList.add((String) js.get("title8"));
				contentList.add((String) js.get("text8"));
				// Only titleList goes through the filter, with a not-empty test; contentList keeps
				// all eight text entries as read.
				CollectionUtils.filter(titleList, new Predicate() {
					public boolean evaluate(Object object) {
						return !StringHelper.isEmpty((String)object);
					}
				});
				foodDetails.add(detail);
			}
			return foodDetails;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foodDetails;
	}
	
	/***
	 * 从json字符串中解析出运动列表
	 * @param str
	 *            json字符串
	 * @return 运动列表
	 */
	private ArrayList<SportBriefVo> getSportsFromJson(String str) {
		// As with foods, a failure partway returns the sports already parsed.
		ArrayList<SportBriefVo> sports = new ArrayList<SportBriefVo>();
		try {
			Gson gson = new Gson();
			List JSONList = gson.fromJson(str, List.class);
			for (int i = 0; i < JSONList.size(); i++) {
				LinkedHashMap js = (LinkedHashMap) JSONList.get(i);
				SportBriefVo sport = new SportBriefVo();
				// The id key is read as "Id" with a capital I, unlike the food key "foodId".
				sport.setId((String) js.get("Id"));
				sport.setName((String) js.get("name"));
				sport.setImageUrl((String) js
						.get("imageUrl"));
				sport.setDesc((String) js.get("desc"));
				sport.setHeat(Float.parseFloat(StringHelper
						.nullToZero((String) js.get("heat"))));
				sports.add(sport);
			}
			return sports;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sports;
	}

	@Override
	public ArrayList<FoodDescVo> getFoodsById(int id, int pageIndex) {
		// req=1 selects foods; the same id/pg form with req=2 selects sports and with req=3
		// similar foods.
		String url = SERVER + "id=" + id + "&pg=" + pageIndex
				+ "&req=1";
		String str = HttpHelper.queryStringForGet(url);
		// An empty body, "-1" or a bare CRLF means no results, so an empty list is returned
		// without calling the parser.
		if (StringHelper.isEmpty(str) || "-1".equals(str) || "\r\n".equals(str)) {
			return new ArrayList<FoodDescVo>();
		} else {
			return getFoodsFromJson(str);
		}
	}

	@Override
	public ArrayList<FoodDescVo> getFoodsBySearch(String key, int pageIndex) {
		// The search text goes through HttpHelper.encode before being sent as exp, because it may
		// hold characters not allowed raw in a query string.
		String url = SERVER + "exp=" + HttpHelper.encode(key) + "&pg=" + pageIndex
				+ "&req=1";
		String str = HttpHelper.queryStringForGet(url);
		if (StringHelper.isEmpty(str) || "-1".equals(str) || "\r\n".equals(str)) {
			return new ArrayList<FoodDescVo>();
		} else {
			return getFoodsFromJson(str);
		}
	}

	@Override
	public ArrayList<FoodDescVo> getFavFoodsByUserId(String username,
			String password, int pageIndex) {
		// Favorites send the username and password with req=23 and use pageIndex rather than pg as
		// the page parameter name.
		String url = SERVER + "username=" + HttpHelper.encode(username) + "&pwd="
				+ HttpHelper.encode(password) + "&pageIndex=" + pageIndex + "&req=23";
		String str = HttpHelper.queryStringForGet(url);
		if (StringHelper.isEmpty(str) || "-1".equals(str) || "\r\n".equals(str)) {
			return new ArrayList<FoodDescVo>();
		} else {
			return getFoodsFromJson(str);
		}
	}

	@Override
	public List<SportBriefVo> getSportsById(int id, int pageIndex) {
		String url = SERVER + "id=" + id + "&pg=" + pageIndex
				+ "&req=2";
		String str = HttpHelper.queryStringForGet(url);
		if (StringHelper.isEmpty(str) || "-1".equals(str) || "\r\n".equals(str)) {
			return new ArrayList<SportBriefVo>();
		} else {
			return getSportsFromJson(str);
		}
	}

	@Override
	public ArrayList<SportBriefVo> getSportsBySearch(String key, int pageIndex) {
		String url = SERVER + "exp=" + HttpHelper.encode(key) + "&pg=" + pageIndex
				+ "&req=2";
		String str = HttpHelper.queryStringForGet(url);
		if (StringHelper.isEmpty(str) || "-1".equals(str) || "\r\n".equals(str)) {
			return new ArrayList<SportBriefVo>();
		} else {
			return getSportsFromJson(str);
		}
	}

	@Override
	public ArrayList<FoodDescVo> getSimilarFoods(int foodId, int pageIndex) {
		// foodId is sent as id, the same parameter name the other paged queries use.
		String url = SERVER + "id=" + foodId + "&pg=" + pageIndex
				+ "&req=3";
		String str = HttpHelper.queryStringForGet(url);
		if (StringHelper.isEmpty(str) || "-1".equals(str) || "\r\n".equals(str)) {
			return new ArrayList<FoodDescVo>();
		} else {
			return getFoodsFromJson(str);
		}
	}

	@Override
	public FoodDescVo getFood(long id) {
		try {
			// The single-food lookup uses foodId with req=20 and has no page parameter.
			String url = SERVER + "foodId=" + id + "&req=20";
			String str = HttpHelper.queryStringForGet(url);
			if (StringHelper.isEmpty(str) || "-1".equals(str)
					|| "\r\n".equals(str)) {
				// Null, not an empty object, marks a food that was not found, so callers must
				// check for null.
				return null;
			} else {
				Gson gson = new Gson();
				List JSONList = gson.fromJson(str, List.class);
				// Only the first element of the array is used; any further elements are ignored.
				if (JSONList != null && JSONList.size() > 0) {
					LinkedHashMap js = (LinkedHashMap) JSONList.get(0);
					FoodDescVo detail = new FoodDescVo();
					detail.setFoodId(String.valueOf(js.get("foodId")));
					detail.setName(String.valueOf(js.get("name")));
					detail.setImageUrl(String.valueOf(js.get("imageUrl")));
					detail.setCategory(String.valueOf(js.get("category")));
					detail.setHeat(Float.parseFloat(StringHelper
							.nullToZero((String) js.get("heat"))));
					detail.setWeight(Float.parseFloat(StringHelper
							.nullToZero((String) js.get("weight"))));
					detail.setStars(Integer.parseInt(StringHelper.nullToZero((String) js.get("stars"))));
					ArrayList<String> titleList = new ArrayList<String>(8);
					ArrayList<String> contentList = new ArrayList<String>(8);
					detail.setTitleList(titleList);
					detail.setContentList(contentList);
					titleList.add((String) js.get("title1"));
					contentList.add((String) js.get("text1"));
					titleList.add((String) js.get("title2"));
					contentList.add((String) js.get("text2"));
					titleList.add((String) js.get("title3"));
					contentList.add((String) js.get("text3"));
					titleList.add((String) js.get("title4"));
					contentList.add((String) js.get("text4"));
					titleList.add((String) js.get("title5"));
					contentList.add((String) js.get("text5"));
					titleList.add((String) js.get("title6"));
					contentList.add((String) js.get("text6"));
					titleList.add((String) js.get("title7"));
					contentList.add((String) js.get("text7"));
					titleList.add((String) js.get("title8"));
					contentList.add((String) js.get("text8"));
					CollectionUtils.filter(titleList, new Predicate() {
						public boolean evaluate(Object object) {
							return !StringHelper.isEmpty((String) object);
						}
					});					
					return detail;
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			// Any failure, including a cast or number format error, falls through to return null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public SportBriefVo getSport(long id) {
		try {
			// The single-sport lookup uses sportId with req=22 and has no page parameter.
			String url = SERVER + "sportId=" + id + "&req=22";
			String str = HttpHelper.queryStringForGet(url);
			if (StringHelper.isEmpty(str) || "-1".equals(str)
					|| "\r\n".equals(str)) {
				return null;
			} else {
				Gson gson = new Gson();
				List JSONList = gson.fromJson(str, List.class);
				// A null or empty array gives null, the same as a no-data reply.
				if (JSONList != null && JSONList.size() > 0) {
					LinkedHashMap js = (LinkedHashMap) JSONList.get(0);
					SportBriefVo sport = new SportBriefVo();
					sport.setId((String) js.get("Id"));
					sport.setName((String) js.get("name"));
					sport.setImageUrl((String) js.get("imageUrl"));
					sport.setDesc((String) js.get("desc"));
					sport.setHeat(Float.parseFloat(StringHelper
							.nullToZero((String) js.get("heat"))));
					return sport;
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
