/*
 * Mutable holder for the health calculator's input, filled through setters by HealthPage before
 * the HealthCaculate methods read it.
 */
package cn.com.calrera.kangbao.vo;

/**
 * 健康计算器的输入：体重(公斤)、身高(厘米)、性别、年龄
 *
 */
public class CustomerVo {
	
	private float weight;
	private float height;
	/**
	 * true：男，false：女
	 */
	private boolean sex;
	/**
	 * Whole years; HealthPage truncates the entered value.
	 */
	private int age;
	
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public boolean isSex() {
		return sex;
	}
	public void setSex(boolean sex) {
		this.sex = sex;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
}
