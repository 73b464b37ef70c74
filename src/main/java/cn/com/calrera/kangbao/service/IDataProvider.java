package cn.com.calrera.kangbao.service;

import cn.com.calrera.kangbao.vo.FoodDescVo;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import java.util.ArrayList;
import java.util.List;

/***
 * 数据提供类
 */
public interface IDataProvider {
	/***
	 * 获取所有食物详情（分页）
	 * @return
	 */
	ArrayList<FoodDescVo> getFoodsById(int id, int pageIndex);
	
	/***
	 * 获取所有运动详情（分页）
	 * @param id
	 * @param pageIndex
	 * @return
	 */
	List<SportBriefVo> getSportsById(int id, int pageIndex);

	/**
	 * 获取所有的食物（分页）
	 * @param key
	 * @param pageIndex 
	 * @return
	 */
	ArrayList<FoodDescVo> getFoodsBySearch(String key, int pageIndex);

	/***
	 * 获取所有收藏的食物(分页)
	 * @param username
	 * @param password
	 * @param pageIndex 
	 * @return
	 */
	ArrayList<FoodDescVo> getFavFoodsByUserId(String username, String password, int pageIndex);

	/**
	 * 获取所有的运动 （分页）
	 * @param key
	 * @param pageIndex 
	 * @return
	 */
	ArrayList<SportBriefVo> getSportsBySearch(String key, int pageIndex);

	/***
	 * 获取相似食品(分页)
	 * @param foodId
	 * @param pageIndex
	 * @return
	 */
	ArrayList<FoodDescVo> getSimilarFoods(int foodId, int pageIndex);
	
	/***
	 * 根据id获取具体的食物
	 * @param id
	 * @return
	 */
	FoodDescVo getFood(long id);
	
	/***
	 * 根据id获取具体的运动
	 * @param id
	 * @return
	 */
	SportBriefVo getSport(long id);
}
