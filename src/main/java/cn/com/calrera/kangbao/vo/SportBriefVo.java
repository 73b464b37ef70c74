/*
 * Serializable bean for a sport's summary: id, name, picture address, desc text and heat figure,
 * each with a getter and setter.
 */
package cn.com.calrera.kangbao.vo;

import java.io.Serializable;

/**
 * 运动概要信息：每desc分钟消耗heat千卡
 *
 */
public class SportBriefVo implements Serializable{
	
	/**
	 * Fixed serialization id; keep it unless the fields change incompatibly.
	 */
	private static final long serialVersionUID = -5402893562218306637L;
	
	private String id;
	private String name;
	private String imageUrl;
	private String desc;
	private float heat;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public float getHeat() {
		return heat;
	}
	public void setHeat(float heat) {
		this.heat = heat;
	}
}
