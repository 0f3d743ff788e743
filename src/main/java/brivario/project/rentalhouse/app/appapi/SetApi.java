/*
 * Sends account-setting requests and turns server result codes into user messages. Password calls
 * pass each password through StringUtils.Md5 before posting rather than sending the raw text.
 * Binding and changing a phone send the number, the verification code and a fixed OS value.
 * Account removal posts with no parameters. The result helpers compare a code string against known
 * values and fall back to a generic server-error message for anything unrecognised.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.utils.StringUtils;

public class SetApi extends AppApi {

    /***
     * 修改密码
     *
     * @param oldPassword 原密码
     * @param newPassword 新密码
     * @return
     */
    public static AppApiResponse updatePassword(String oldPassword, String newPassword) {
        Map<String, Object> map = new HashMap<>();
        // Both the old and new passwords go through the same Md5 call, so the server compares
        // transformed values.
        map.put("OldPassword", StringUtils.Md5(oldPassword));
        map.put("NewPassword", StringUtils.Md5(newPassword));
        return XUtilsService.getInstance().postSync(URL_SET_UPDATE_PASSWORD, map);
    }

    /***
     * 设置初始密码
     *
     * @param password
     * @return
     */
    public static AppApiResponse initPassword(String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("Password", StringUtils.Md5(password));
        return XUtilsService.getInstance().postSync(URL_SET_INIT_PASSWORD, map);
    }

    /***
     * 绑定手机号
     *
     * @param bindPhone
     * @param yanzhengma
     * @return
     */
    public static AppApiResponse bindMobile(String bindPhone, String yanzhengma) {
        Map<String, Object> map = new HashMap<>();
        // OS is always sent as the fixed string "2".
        map.put("OS", "2");
        // The number is sent exactly as given, whereas changeMobile prepends "+86 ", so callers
        // pass a bare number there.
        map.put("MobileNumber", bindPhone);
        map.put("VerifyCode", yanzhengma);
        return XUtilsService.getInstance().postSync(URL_SET_BINDPHONE, map);
    }

    /**
     * 获取绑定结果
     *
     * @param result
     * @return
     */
    public static String getBindResult(String result) {
        // A null result throws NullPointerException. FAILURE and any unknown code give the same
        // generic message.
        if (result.equals("SUCCESS")) {
            return "绑定成功!";
        } else if (result.equals("FAILURE")) {
            return "访问服务器异常，请稍后再试！";
        } else if (result.equals("NOT_FOUND")) {
            return "未找到验证码,请确认验证码是否正确!";
        } else if (result.equals("TIME_OUT")) {
            return "验证码过期,请重新获取!";
        } else if (result.equals("EXISTS")) {
            return "手机号码已存在，不能绑定!";
        } else {
            return "访问服务器异常，请稍后再试！";
        }
    }

    /***
     * 更改手机号码
     *
     * @param bindphone
     * @param yanzhengma
     * @return
     */
    public static AppApiResponse changeMobile(String bindphone, String yanzhengma) {
        Map<String, Object> map = new HashMap<>();
        map.put("OS", "2");
        // For example, "13800000000" is sent as "+86 13800000000".
        map.put("MobileNumber", "+86 " + bindphone);
        map.put("VerifyCode", yanzhengma);
        return XUtilsService.getInstance().postSync(URL_SET_CHANGEPHONE, map);
    }

    /**
     * 获取更改结果
     *
     * @param result
     * @return
     */
    public static String getChangeResult(String result) {
        // Mirrors getBindResult, differing only in the success text and the exists text.
        if (result.equals("SUCCESS")) {
            return "更换成功!";
        } else if (result.equals("FAILURE")) {
            return "访问服务器异常，请稍后再试！";
        } else if (result.equals("NOT_FOUND")) {
            return "未找到验证码,请确认验证码是否正确!";
        } else if (result.equals("TIME_OUT")) {
            return "验证码过期,请重新获取!";
        } else if (result.equals("EXISTS")) {
            return "手机号码已存在，不能更换!";
        } else {
            return "访问服务器异常，请稍后再试！";
        }
    }

    /***
     * 注销账号
     *
     * @return
     */
    public static AppApiResponse accountOff() {
        // The request carries a null parameter map.
        return XUtilsService.getInstance().postSync(URL_USER_OFF, null);
    }

    /**
     * 获取验证结果提示
     *
     * @param result
     * @return
     */
    public static String getYanzhenMessage(String result) {
        // Only SUCCESS gets its own text. The FAILURE branch is empty, so it and every other code
        // reach the generic error message.
        if (result.equals("SUCCESS")) {
            return "绑定成功!";
        } else if (result.equals("FAILURE")) {
        }
        return "访问服务器异常，请稍后再试！";
    }

}
