/*
 * Holds an account status, avatar and nickname parsed from JSON by objectFromData, and is
 * Serializable so it can be passed with Java serialization.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class AlipayInfo implements Serializable {
    /**
     * Status is a boxed Integer, so it stays null rather than defaulting to 0 when the JSON has no
     * Status key.
     */
    private Integer Status;
    private String Avatar;
    private String NickName;

    public static AlipayInfo objectFromData(String str) {

        return new Gson().fromJson(str, AlipayInfo.class);
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer status) {
        this.Status = status;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }
}
