package brivario.project.rentalhouse.app.FLJPlugin;

import brivario.project.rentalhouse.app.share.QQShareManager;

/**
 * 持有发起 QQ 分享时用的 QQShareManager；QQ 返回的结果在 MainActivity.onActivityResult 中交给它的
 * iUiListener。
 */
public class FLJPlugin {
    public static QQShareManager qsm;
}
