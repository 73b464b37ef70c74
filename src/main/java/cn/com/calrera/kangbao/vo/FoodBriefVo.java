/*
 * Mutable bean for a food's summary row, with one getter and setter per field: picture address,
 * name, detail page address, heat, weight, star count and alias.
 */
package cn.com.calrera.kangbao.vo;

/**
 * 食物列表中的概要信息
 *
 */
public class FoodBriefVo {
	
	private String imageUrl;
	private String name;
	/**
	 * 食物详细页面地址
	 */
	private String url;
	/**
	 * Heat and weight are floats stored as given; no unit or range is enforced here.
	 */
	private float heat;
	private float weight;
	/**
	 * Star count as an int, with no range check.
	 */
	private int stars;
	private String alias;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public float getHeat() {
		return heat;
	}
	public void setHeat(float heat) {
		this.heat = heat;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public int getStars() {
		return stars;
	}
	public void setStars(int stars) {
		this.stars = stars;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
}
