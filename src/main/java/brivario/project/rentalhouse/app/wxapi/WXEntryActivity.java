/*
 * Receives WeChat SDK callbacks for login and sharing and turns them into app broadcasts. onCreate
 * and onNewIntent pass the launching intent to handleIntent, which calls back onResp. A successful
 * login sends the auth code to receivers in this package, and a refused share shows a toast. After
 * every response the activity resets from_type, sends WX_RETURN_APP and closes.
 */
package brivario.project.rentalhouse.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;
    // 登录返回
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    // 分享返回
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    // 区别是分享到朋友圈，还是发送给朋友
    public static final int form_type_share = 1;
    public static final int form_type_send = 2;
    /**
     * Static so code elsewhere can set it before starting a share. Here it only picks the refusal
     * toast text and is reset after each response.
     */
    public static  int from_type = WXEntryActivity.form_type_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 分享成功或登录成功
                if (resp.getType() != RETURN_MSG_TYPE_SHARE) {
                    String code = ((SendAuth.Resp) resp).code;
                    Intent intent = new Intent(Constants.GET_WX_CODE);
                    intent.putExtra("code", code);
                    // Limiting the broadcast to this package keeps the auth code from reaching
                    // other apps.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent); // 发送广播
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 分享拒绝或登录拒绝
                if (resp.getType() == RETURN_MSG_TYPE_SHARE) {
                    Tools.Toast_S(from_type == form_type_share?"分享拒绝":"发送拒绝");
                }
                break;
        }
        // Reset so that the next share defaults to sending to a friend unless it is set again.
        from_type = form_type_send;
        sendBroadcast(Constants.WX_RETURN_APP); // 返回App
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when an already running instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
