/*
 * A Serializable bean for one recorded sport entry, holding the record, sport and user ids, the
 * date and the minutes as an int, plus a sport name and heat. It has only the default constructor,
 * so its numbers start at 0 and its objects start as null until the setters run.
 */
package cn.com.calrera.kangbao.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 记录的运动信息
 *
 */
public class RecSportVo implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized forms compatible across compatible class changes.
	 */
	private static final long serialVersionUID = -876734358971241983L;
	
	private long recSportId;
	private long sportId;
	private long userId;
	private Date recDate;
	private int recMinutes;

	/**
	 * Set only through setSportName, independently of sportId.
	 */
	private String sportName;
	private float sportHeat;
	
	
	public long getRecSportId() {
		return recSportId;
	}
	public void setRecSportId(long recSportId) {
		this.recSportId = recSportId;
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
	public void setSportId(long sportId) {
		this.sportId = sportId;
	}
	public long getSportId(){
		return this.sportId;
	}
	public void setRecMinutes(int recMinutes){
		this.recMinutes = recMinutes;
	}
	public int getRecMinutes(){
		return this.recMinutes;
	}
	public void setSportName(String sportName) {
		this.sportName = sportName;
	}
	public String getSportName() {
		return sportName;
	}
	public void setSportHeat(float sportHeat) {
		this.sportHeat = sportHeat;
	}
	public float getSportHeat() {
		return sportHeat;
	}
	
	
	
	
}
