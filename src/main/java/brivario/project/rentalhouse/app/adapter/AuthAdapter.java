/*
 * Renders real-name authentication records in a RecyclerView. Fields switch between personal and
 * company data by AuthInfo type, and status-specific view groups are shown for each record. The
 * isCanSel constructor flag decides whether records can be picked. Taps on the content, delete and
 * check views are registered for the BaseQuickAdapter child click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.widgets.WaterMarkText;

public class AuthAdapter extends BaseQuickAdapter<AuthInfo, BaseViewHolder> {

    /**
     * When true, records with status 1 show the selection icon and the check action.
     */
    private boolean isCanSel;

    public AuthAdapter(List<AuthInfo> list,boolean isCanSel) {
        super(R.layout.item_elec_auth, list);
        this.isCanSel = isCanSel;
    }

    @Override
    protected void convert(BaseViewHolder helper, AuthInfo item) {
        // Personal records show real name, identity code and phone. Any other type shows company
        // name and company code with a blank phone.
        helper.setText(R.id.tv_auth_name, item.getType() == AuthInfo.TYPE_SINGLE ? item.getRealName() : item.getCompanyName());
        helper.setText(R.id.tv_auth_code, item.getType() == AuthInfo.TYPE_SINGLE ? item.getIdentityCode() : item.getCompanyCode());
        helper.setText(R.id.tv_auth_phone, item.getType() == AuthInfo.TYPE_SINGLE ? item.getPhone() : "");
        helper.setText(R.id.tv_status, item.getType() == AuthInfo.TYPE_SINGLE ? "正在进行个人实名认证" : "正在进行企业实名认证");
        helper.setText(R.id.tv_pro_desc, item.getStatusDesc());
        WaterMarkText wm_type = helper.getView(R.id.wm_type);
        // Each status reveals its own group: 1 shows group1, 2 shows group2 and 0 shows group4.
        // Group3 instead depends on defaultSign being 1.
        helper.setVisible(R.id.tv_check, isCanSel && item.getStatus() == 1);
        helper.setVisible(R.id.group1, item.getStatus() == 1);
        helper.setVisible(R.id.group2, item.getStatus() == 2);
        helper.setVisible(R.id.group3, item.getDefaultSign() == 1);
        helper.setVisible(R.id.group4, item.getStatus() == 0);
        ImageView iv_sel = helper.getView(R.id.iv_sel);
        iv_sel.setVisibility(isCanSel && item.getStatus() == 1 ? View.VISIBLE : View.GONE);
        // The icon tracks the checked flag even while it is hidden.
        iv_sel.setImageResource(item.isChecked() ? R.drawable.item_select_icon : R.drawable.item_unselect_icon);
        // A type matching neither constant leaves the watermark text as it was from this recycled
        // view's previous bind.
        switch (item.getType()) {
            case AuthInfo.TYPE_SINGLE:
                wm_type.setText("个人实名");
                break;
            case AuthInfo.TYPE_COMPANY:
                wm_type.setText("企业实名");
                break;
        }
        helper.addOnClickListener(R.id.cl_content);
        helper.addOnClickListener(R.id.tv_del);
        helper.addOnClickListener(R.id.tv_check);
    }


}
