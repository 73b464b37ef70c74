package cn.com.calrera.kangbao.service;

import cn.com.calrera.kangbao.vo.DailyRecordVo;
import cn.com.calrera.kangbao.vo.RecFoodVo;
import cn.com.calrera.kangbao.vo.RecSportVo;

import java.util.ArrayList;

/**
 * @description 康保日程提供类
 * @project kangbao
 */
public interface IScheduleProvider {
	/**
	 * 
	 * <p>Discription:查询日程</p>
	 * @param username 用户名
	 * @param password 密码
	 * @param date 日期
	 * @param type 类型（1：早餐 ，2：午餐，3：晚餐，4：加餐，5：运动）
	 */
	ArrayList<RecFoodVo> findRecFoodsByDate(String username,String password, String date, int type);

	/**
	 * 
	 * <p>Discription:记录体重</p>
	 * @param username
	 * @param password
	 * @param date
	 * @param weight
	 */
	String recordWeight(String username, String password, String date,float weight);

	/**
	 * 
	 * <p>Discription:添加运动记录</p>
	 * @param username
	 * @param password
	 * @param date
	 * @param minutes
	 * @param sportId
	 */
	String recordSport(String username, String password, String date,String minutes, String sportId);

	/**
	 * 
	 * <p>Discription:添加食物记录</p>
	 * @param username
	 * @param password
	 * @param date
	 * @param weight
	 * @param type
	 * @param foodId
	 * @return
	 */
	String recordFood(String username,String password,String date,String weight,String type,String foodId);

	

	/**
	 * <p>Discription:查询某日运动记录</p>
	 * @param username
	 * @param password
	 * @param date
	 * @return
	 */
	ArrayList<RecSportVo> findRecSportsByDate(String username,String password, String date);

	/**
	 * <p>Discription:查询用户指定日期的体重</p>
	 * @param username
	 * @param password
	 * @param date
	 * @return
	 */
	String findRecWeight(String username,String password, String date);

	/**
	 * <p>Discription:查询用户某条饮食记录用量</p>
	 * @param username
	 * @param password
	 * @param date
	 * @param type
	 * @param id
	 * @return
	 */
	String findRecFood(String username,String password, String date,String type, String id);

	/**
	 * <p>Discription:查询用户具体某条运动记录的分钟</p>
	 * @param username
	 * @param password
	 * @param date
	 * @param id
	 * @return
	 */
	String findRecSportMinutes(String username, String password, String date,String id);

	/**
	 * <p>Discription:删除某天饮食</p>
	 * @param id
	 * @return
	 */
	String deleteRecFood(String id);

	/**
	 * <p>Discription:删除某天运动</p>
	 * @param id
	 * @return
	 */
	String deleteRecSport(String id);

	/***
	 * 查询某段日期的日程记录
	 * @param username
	 * @param password
	 * @param pageIndex
	 * @return
	 */
	ArrayList<DailyRecordVo> findDailyRecords(String username,String password,int pageIndex);

	/**
	 * <p>Discription:添加到收藏夹</p>
	 * @param username
	 * @param password
	 * @param foodId
	 * @return
	 */
	String addFavorite(String username, String password, String foodId);




}
