/*
 * Serializable, with public fields read and written directly and no accessors.
 */
package brivario.project.rentalhouse.app.login;

import java.io.Serializable;

/**
 * 同步下来的收款说明：Switch 为是否开启，Description 为说明文字。
 */
public class UserInformationBeanNew implements Serializable {
    public int Switch;
    public String Description;
}
