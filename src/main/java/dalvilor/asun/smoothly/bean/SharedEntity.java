/*
 * Bundles what a share action needs: title, description, image and link URLs, an SSID string, a
 * role flag, a related ID and a type. Every member is an unchecked accessor pair. Because the
 * fields carry an "m" prefix, the bean property names become mTitle, mDescription and so on, as
 * the getmTitle-style accessors show.
 */
package dalvilor.asun.smoothly.bean;

import java.io.Serializable;

/**
 * 分享数据实体类
 */
public class SharedEntity implements Serializable {
	private String mTitle;
	private String mDescription;
	private String mImageUrl;
	private String mMsgUrl;
	private String mSSID;
	/**
	 * An int flag whose values are not limited anywhere in this class.
	 */
	private int flagRole;
	/**
	 * Spelled "releate" in both the field and its accessors, so any key or mapping that relies on
	 * this name must use the same spelling.
	 */
	private String releateID;
	private String type;

	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmDescription() {
		return mDescription;
	}
	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	public String getmImageUrl() {
		return mImageUrl;
	}
	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}
	public String getmMsgUrl() {
		return mMsgUrl;
	}
	public void setmMsgUrl(String mMsgUrl) {
		this.mMsgUrl = mMsgUrl;
	}
	public int getFlagRole() {
		return flagRole;
	}
	public void setFlagRole(int flagRole) {
		this.flagRole = flagRole;
	}
	public String getReleateID() {
		return releateID;
	}
	public void setReleateID(String releateID) {
		this.releateID = releateID;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getmSSID() {
		return mSSID;
	}
	public void setmSSID(String mSSID) {
		this.mSSID = mSSID;
	}


}
