package cn.com.calrera.kangbao.service;

import cn.com.calrera.kangbao.vo.UserVo;

/***
 * 用户提供类
 */
public interface IUserProvider {
	/**
	 * 注册用户
	 * 
	 * @param username
	 * @param password
	 * @param sex
	 * @param stature
	 * @param age
	 * @param nowWeight
	 * @param targetWeight
	 * @return
	 */
	String registerUser(String username, String password, String sex,
			String stature, int age, float nowWeight, float targetWeight, String texteAge);

	/**
	 * 
	 * 用户登陆
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return
	 */
	UserVo login(String username, String password);

	UserVo findUser(String username, String password);

	String updateUser(String username, String password, String sex,
			String stature, int age, float nowWeight, float targetWeight,
			String texteAge);

}
