/*
 * Describes one selectable school: its name, coordinates, a phonetic sort key, an ID and three
 * state flags. Unlike most beans in this package it does not implement Serializable. Lat and Lng
 * default to 0.0 when never set, which cannot be told apart from a real zero coordinate.
 */
package dalvilor.asun.smoothly.bean;

public class School {
	private String Name;
	private double Lat;//纬度
	private double Lng;//经度
	private String Lua;//拼音
	private String ID;
	private boolean IsValid;//是否认证
	private boolean IsHot;//是否最新加入的学校
	/**
	 * Stored as an int rather than a boolean, so values other than 0 and 1 are kept unchanged.
	 */
	private int check;// 是否选中
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public double getLng() {
		return Lng;
	}
	public void setLng(double lng) {
		Lng = lng;
	}
	public double getLat() {
		return Lat;
	}
	public void setLat(double lat) {
		Lat = lat;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	/**
	 * The field is named IsValid, so the bean getter becomes isIsValid.
	 */
	public boolean isIsValid() {
		return IsValid;
	}
	public void setIsValid(boolean isValid) {
		IsValid = isValid;
	}
	public boolean isIsHot() {
		return IsHot;
	}
	public void setIsHot(boolean isHot) {
		IsHot = isHot;
	}
	public int getCheck() {
		return check;
	}
	public void setCheck(int check) {
		this.check = check;
	}
	public String getLua() {
		return Lua;
	}
	public void setLua(String lua) {
		Lua = lua;
	}

}
