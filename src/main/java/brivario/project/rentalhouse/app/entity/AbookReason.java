package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

/**
 * 记账原因类
 * 
 */
public class AbookReason {

    private int ReasonId;
    private String ReasonName;
    /**
     * Gson maps by field name, so the JSON keys must be spelled ReasonId and ReasonName with
     * capitals.
     */
    public static AbookReason objectFromData(String str) {
        return new Gson().fromJson(str, AbookReason.class);
    }
    
    
	/**
	 * @return the reasonId
	 */
	public int getReasonId() {
		return ReasonId;
	}
	/**
	 * @param reasonId the reasonId to set
	 */
	public void setReasonId(int reasonId) {
		ReasonId = reasonId;
	}
	/**
	 * @return the reasonName
	 */
	public String getReasonName() {
		return ReasonName;
	}
	/**
	 * @param reasonName the reasonName to set
	 */
	public void setReasonName(String reasonName) {
		ReasonName = reasonName;
	}

}
