/*
 * A Serializable bean for one recorded food entry, holding the record, food and user ids, the
 * date, the recorded weight and an int time tag. It also holds a food name and heat. There is no
 * constructor other than the default, so the longs, floats and timeTag start at 0 and the strings
 * and dates start as null until setters run.
 */
package cn.com.calrera.kangbao.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 记录的饮食信息
 *
 */
public class RecFoodVo implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized forms compatible across compatible class changes.
	 */
	private static final long serialVersionUID = 6356865804309785459L;
	
	private long recFoodId;
	private long foodId;
	private long userId;
	private Date recDate;
	private float recWeight;
	/**
	 * Stays 0 unless setTimeTag is called.
	 */
	private int timeTag;
	
	/**
	 * Filled only by its own setter; nothing here derives it from foodId.
	 */
	private String foodName;
	private float foodHeat;
	
	
	
	public long getRecFoodId() {
		return recFoodId;
	}
	public void setRecFoodId(long recFoodId) {
		this.recFoodId = recFoodId;
	}
	public long getFoodId() {
		return foodId;
	}
	public void setFoodId(long foodId) {
		this.foodId = foodId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public Date getRecDate() {
		return recDate;
	}
	public void setRecDate(Date recDate) {
		this.recDate = recDate;
	}
	public float getRecWeight() {
		return recWeight;
	}
	public void setRecWeight(float recWeight) {
		this.recWeight = recWeight;
	}
	public void setTimeTag(int timeTag) {
		this.timeTag = timeTag;
	}
	public int getTimeTag(){
		return this.timeTag;
	}
	
	public String getFoodName() {
		return foodName;
	}
	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}
	public float getFoodHeat() {
		return foodHeat;
	}
	public void setFoodHeat(float foodHeat) {
		this.foodHeat = foodHeat;
	}
	
	
	
	
}
