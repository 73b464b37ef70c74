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
	 * @param email
	 * @param sex
	 * @param age
	 * @param height
	 * @param weight
	 * @param mobile
	 * @return
	 */
	String registerUser(String username, String password, String email,
			String sex, int age, float height, float weight, String mobile);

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

	String updateUser(String username, String password, String email,
			String sex, int age, float height, float weight,
			String mobile);

}
