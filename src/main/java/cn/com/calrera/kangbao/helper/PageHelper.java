/*
 * Static helpers shared by the UI pages: status and meal-type constants, a category lookup, a
 * table from button and radio ids to Activity classes, login and network checks, and a pass that
 * rounds and recomputes values on a list of daily records. Login state and the user profile are
 * read from the "UserCookie" preferences through SharedHelper, whose reads return an empty string
 * for a missing key. calBMRInDailyRecordVoList takes height, sex and age as strings, in the same
 * text form that getCookieUser returns them.
 */
package cn.com.calrera.kangbao.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.calrera.kangbao.ui.ChartPage;
import cn.com.calrera.kangbao.ui.FoodPage;
import cn.com.calrera.kangbao.ui.HealthCaculate;
import cn.com.calrera.kangbao.ui.HealthPage;
import cn.com.calrera.kangbao.ui.HomePage;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.ui.RegisterPage;
import cn.com.calrera.kangbao.ui.SchedulePage;
import cn.com.calrera.kangbao.ui.SportPage;
import cn.com.calrera.kangbao.vo.DailyRecordVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 页面助手类
 */
public final class PageHelper {
	/**
	 * Values 1 to 4 match the meal type codes listed for the type parameter of
	 * IScheduleProvider.findRecFoodsByDate, where 5 is used for sport.
	 */
	public final static int WUCAN=2;
	public final static int WANCAN=3;
	public final static int ZAOCAN=1;
	public final static int JIACAN=4;
	public final static int PAGE_SIZE = 10;
	/**
	 * Reply strings compared against service results such as those returned by the schedule and
	 * user providers.
	 */
	public final static String SUCCESS = "success";
	public final static String FAILED = "failed";
	public final static String EXISTED = "Existed";
	public final static String NOEXISTED = "Not Existed";

	/**
	 * 返回食物饮食运动分类
	 * @return
	 */
	public static Map<String, String> getClassMap() {
		// A new map is built on each call, so a caller may change it without affecting later
		// calls.
		Map<String, String> classMap = new HashMap<String, String>();
		classMap.put("食物", "1");
		classMap.put("食谱", "2");
		classMap.put("运动", "3");
		return classMap;
	}

	/**
	 * 获取cookie用户登录信息
	 * @param ctx
	 * @return
	 */
	public static String[] getCookieUser(Context ctx) {
		// The one-argument constructor reads the "UserCookie" preferences file; a key that was
		// never written comes back as "" rather than null.
		SharedHelper sp = new SharedHelper(ctx);
		String username = sp.read("username");
		String password = sp.read("password");
		String height = sp.read("height");
		String sex = sp.read("sex");
		String age = sp.read("age");
		// Callers index this array by position: 0 username, 1 password, 2 height, 3 sex, 4 age.
		return new String[] { username, password, height, sex, age };
	}

	public static Map<Integer, Class<? extends Activity>> getActivityMap() {
		// Several ids open the same page, e.g. foodBtn and radio_food both map to FoodPage; an id
		// not in the table gives null from get.
		Map<Integer, Class<? extends Activity>> pageMap = new HashMap<Integer, Class<? extends Activity>>();
		pageMap.put(R.id.foodBtn, FoodPage.class);
		pageMap.put(R.id.sportsBtn, SportPage.class);
		pageMap.put(R.id.toolBtn, HealthPage.class);
		pageMap.put(R.id.healthBtn, SchedulePage.class);
		pageMap.put(R.id.profileBtn, RegisterPage.class);
		pageMap.put(R.id.adBtn, ChartPage.class);
		pageMap.put(R.id.radio_home, HomePage.class);
		pageMap.put(R.id.radio_food, FoodPage.class);
		pageMap.put(R.id.radio_sports, SportPage.class);
		pageMap.put(R.id.radio_record, SchedulePage.class);
		pageMap.put(R.id.radio_account, RegisterPage.class);
		return pageMap;
	}

	/**
	 * 检查登录状态
	 * @param ctx
	 * @return
	 */
	public static boolean checkLogin(Context ctx) {
		SharedHelper sp = new SharedHelper(ctx);
		String username = sp.read("username");
		String password = sp.read("password");

		// Logged in only when both stored values are non-empty; because read returns "" for
		// missing keys, a fresh install counts as logged out.
		return StringHelper.isEmpty(username) || StringHelper.isEmpty(password) ? false
				: true;
	}

	/***
	 * 检查网络
	 * @param ctx
	 * @return
	 */
	public static boolean hasInternet(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when there is no active network, so the null check
		// must come before isConnected.
		NetworkInfo net = manager.getActiveNetworkInfo();
		return (net != null && net.isConnected());
	}
	
	
	/***
	 * 重新计算列表中的每天的基础代谢值
	 * @param dailyRecordVoList
	 * @param height
	 * @param sex
	 * @param age
	 */
	public static void calBMRInDailyRecordVoList(ArrayList<DailyRecordVo> dailyRecordVoList, String height, String sex, String age)
	{
		// A null or empty list leaves the method with nothing to do.
		if(dailyRecordVoList!=null&&dailyRecordVoList.size()>0)
		{
			// 每条记录单独计算，一条出错不影响其余记录
			for(DailyRecordVo dailyRecordVo: dailyRecordVoList)
			{
				try
				{
					// Each value goes through saveOneDot and is parsed back, so the record holds
					// the one-decimal value in place of the original.
					float foodHeat = Float.parseFloat(HealthCaculate.saveOneDot(dailyRecordVo.getFoodHeat()));
					dailyRecordVo.setFoodHeat(foodHeat);
					float sportHeat = Float.parseFloat(HealthCaculate.saveOneDot(dailyRecordVo.getSportHeat()));
					dailyRecordVo.setSportHeat(sportHeat);
					// Only sex equal to "M" counts as male; anything else, including "", is
					// treated as false. Height and age are parsed per record, so a blank height
					// such as "" throws here for every record: foodHeat and sportHeat are already
					// rounded, but MBR and LST stay unchanged.
					float bmr = HealthCaculate.calBMR(("M".equals(sex))?true:false,dailyRecordVo.getWeight(), Float.parseFloat(height), Integer.parseInt(age));
					dailyRecordVo.setMBR(Float.parseFloat(HealthCaculate.saveOneDot(bmr)));
					float lst = Float.parseFloat(HealthCaculate.saveOneDot(dailyRecordVo.getLST()));
					dailyRecordVo.setLST(lst);
				}
				catch(Exception ex)
				{
					// The failure is only printed; the loop moves on to the next record.
					ex.printStackTrace();
				}
			}
		}
	}
}
