/*
 * String keys passed between the login screens, and integer keys that keep each screen's
 * verification-code countdown apart.
 */
package brivario.project.rentalhouse.app.login;

/**
 * 登录、注册相关的常量。
 */
public class LoginConst {
    /**
     * 登录后缓存用户资料的文件名（BeanUtils.saveObject/readObject），启动时存在则要求重新登录。
     */
    public static final String USER_INFORMSTION = "user_information";

    /**
     * Intent 参数：REQUIRE 有值时忘记密码页作为已登录用户的“修改密码”打开；USERINFO 告诉重置密码页
     * 是否是这一流程（完成后关闭整组页面）。
     */
    public static final String REQUIRE = "require";
    public static final String USERINFO = "userinfo";

    /**
     * 各页面获取验证码倒计时在 Config.verifyTime 中的键。
     */
    public static final int VERIFY_TIME_REGISTER = 1;
    /**
     * Each value is distinct, so each screen's countdown has its own key.
     */
    public static final int VERIFY_TIME_FORGET_PWD = 2;
    public static final int VERIFY_TIME_FAST = 3;
    public static final int VERIFY_TIME_CHANGE_APP_PHONE = 4;
    public static final int VERIFY_TIME_ACCOUNT = 5;
}
