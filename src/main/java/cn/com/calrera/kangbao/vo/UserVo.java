/*
 * Mutable bean for an account, with a getter and setter for each field. LoginPage stores the name,
 * height, sex and age of the user the provider returns, and the tests read back weight and mobile.
 */
package cn.com.calrera.kangbao.vo;

/**
 * 用户信息
 *
 */
public class UserVo {
	
	private String username;
	/**
	 * Held as given; LoginPage stores the password the user typed rather than this field.
	 */
	private String pwd;
	/**
	 * "M"：男，"F"：女
	 */
	private String sex;
	private String email;
	private int age;
	private float height;
	private float weight;
	private String mobile;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
