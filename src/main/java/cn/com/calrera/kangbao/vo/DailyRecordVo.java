/*
 * A Serializable bean holding one day's figures: the record date, weight, food heat, sport heat,
 * MBR and LST. It is either filled in one call through the six-argument constructor or built empty
 * and filled through setters.
 */
package cn.com.calrera.kangbao.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 所有数据的view-model 在一日结束的时候，所需记录哦的数据
 *
 */
public class DailyRecordVo implements Serializable{
	
	/**
	 * A fixed serialVersionUID lets serialized instances stay readable after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 3047885256807832990L;
	
	public DailyRecordVo(){
		
	}
	
	/**
	 * The arguments are stored in the same order as the fields; mBR and lST differ from MBR and
	 * LST only in case, so no this qualifier is needed.
	 */
	public DailyRecordVo(Date recordDate, float weight, float foodHeat,
			float sportHeat, float mBR, float lST) {
		super();
		this.recordDate = recordDate;
		this.weight = weight;
		this.foodHeat = foodHeat;
		this.sportHeat = sportHeat;
		MBR = mBR;
		LST = lST;
	}
	
	/**
	 * The Date is kept by reference, so changing the object returned by getRecordDate changes this
	 * record.
	 */
	private Date recordDate;
	private float weight;
	private float foodHeat;
	private float sportHeat;
	private float MBR;
	private float LST;
	
	public Date getRecordDate() {
		return recordDate;
	}
	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getFoodHeat() {
		return foodHeat;
	}
	public void setFoodHeat(float foodHeat) {
		this.foodHeat = foodHeat;
	}
	public float getSportHeat() {
		return sportHeat;
	}
	public void setSportHeat(float sportHeat) {
		this.sportHeat = sportHeat;
	}
	public float getMBR() {
		return MBR;
	}
	public void setMBR(float mBR) {
		MBR = mBR;
	}
	public float getLST() {
		return LST;
	}
	public void setLST(float lST) {
		LST = lST;
	}
	
	
	
}
