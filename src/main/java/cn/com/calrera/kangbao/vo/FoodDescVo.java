/*
 * Serializable bean for a food's full detail: identity, name, picture, category, heat, weight,
 * stars, alias and two parallel lists of section titles and contents. Because it is Serializable
 * and holds only strings, numbers and ArrayLists of strings, it can be put into an Intent or
 * Bundle whole.
 */
package cn.com.calrera.kangbao.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 食物详细信息
 *
 */
public class FoodDescVo implements Serializable{
	
	/**
	 * A fixed id keeps serialized forms readable while the fields stay compatible; an incompatible
	 * field change needs a new value.
	 */
	private static final long serialVersionUID = 2875417021563920614L;
	
	private String foodId;
	private String name;
	private String imageUrl;
	private String category;
	private float heat;
	private float weight;
	private int stars;
	private String alias;
	/**
	 * 详细说明的标题和内容，按同一下标对应
	 */
	private ArrayList<String> titleList = new ArrayList<String>();
	/**
	 * Both lists start empty rather than null, and a setter stores the list it is given, so the
	 * caller and this object share one list.
	 */
	private ArrayList<String> contentList = new ArrayList<String>();
	
	public String getFoodId() {
		return foodId;
	}
	public void setFoodId(String foodId) {
		this.foodId = foodId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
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
	public ArrayList<String> getTitleList() {
		return titleList;
	}
	public void setTitleList(ArrayList<String> titleList) {
		this.titleList = titleList;
	}
	public ArrayList<String> getContentList() {
		return contentList;
	}
	public void setContentList(ArrayList<String> contentList) {
		this.contentList = contentList;
	}
}
