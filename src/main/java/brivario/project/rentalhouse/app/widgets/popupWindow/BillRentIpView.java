/*
 * Centered popup for entering the bill's rent amount as a decimal, with confirm, not, next and
 * close buttons. The constructor sets the layout, centers it and wires the buttons to the click
 * handling in BasePopViewCustom. setData pre-fills the field, and getBillRentIp reads back
 * whatever the user has typed.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.ScaleConfig;

public class BillRentIpView extends BasePopViewCustom {

    private DecimalLimit2EditText et_bill_rentip;
    private Context context;

    public BillRentIpView(Context context) {
        super(context);
        setContentView(R.layout.view_bill_rentip);
        setPopupGravity(Gravity.CENTER);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        et_bill_rentip = findViewById(R.id.et_bill_rentip);
        View tv_close = findViewById(R.id.tv_rentip_close);
        View tv_confirm = findViewById(R.id.tv_rentip_confirm);
        View tv_not = findViewById(R.id.tv_rentip_not);
        View tv_next = findViewById(R.id.tv_rentip_next);

        tv_confirm.setOnClickListener(this);
        tv_not.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    /**
     * Negative amounts are clamped to zero before formatting, so setData(-50) shows the formatted
     * 0, while 12.5 is shown as formatted by AppUtils.doble2Str2.
     */
    public void setData(double billRentIp) {
        billRentIp = billRentIp < 0 ? 0 : billRentIp;
        et_bill_rentip.setText(AppUtils.doble2Str2(billRentIp));
    }

    /**
     * 获取金额
     */
    public double getBillRentIp() {
        // Reads the current field content through the DecimalLimit2EditText's own parsing, so it
        // reflects edits made after setData.
        return et_bill_rentip.getDouble();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).withScale(ScaleConfig.CENTER).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).withScale(ScaleConfig.CENTER).toDismiss();
    }

}
