package dalvilor.asun.smoothly.bean;

/**
 * Holder for VIP data. Fields change only through the setters, which apply no checks.
 */
public class IdentityEntity {

	private String ID;
	/**
	 * An int, so it reads 0 until setVIPState is called; 0 cannot be told apart from an unset
	 * state.
	 */
	private int VIPState;
	private String VIPIdentity;
	private String VIPCreateTime;
	
	
	
	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}
	/**
	 * @param iD the iD to set
	 */
	public void setID(String iD) {
		ID = iD;
	}
	/**
	 * @return the vIPState
	 */
	public int getVIPState() {
		return VIPState;
	}
	/**
	 * @param vIPState the vIPState to set
	 */
	public void setVIPState(int vIPState) {
		VIPState = vIPState;
	}
	/**
	 * @return the vIPIdentity
	 */
	public String getVIPIdentity() {
		return VIPIdentity;
	}
	/**
	 * @param vIPIdentity the vIPIdentity to set
	 */
	public void setVIPIdentity(String vIPIdentity) {
		VIPIdentity = vIPIdentity;
	}
	/**
	 * @return the vIPCreateTime
	 */
	public String getVIPCreateTime() {
		return VIPCreateTime;
	}
	/**
	 * @param vIPCreateTime the vIPCreateTime to set
	 */
	public void setVIPCreateTime(String vIPCreateTime) {
		VIPCreateTime = vIPCreateTime;
	}

}
