/*
 * Shows each co-resident Identity with name, phone and ID code, and lets the list's child-click
 * listener receive taps on the whole content area.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Identity;

/**
 * 类说明:同住人列表适配器
 */
public class HousematesAdapter extends BaseQuickAdapter<Identity,com.chad.library.adapter.base.BaseViewHolder> {
    /**
     * 同住人列表适配器
     * @param layoutResId 布局
     * @param data 数据源
     */
    public HousematesAdapter(int layoutResId, List<Identity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Identity item) {
        // The delete icon is always gone in this list; the code row shows only when an identity
        // code is present.
        helper.setGone(R.id.iv_del,false);
        helper.setGone(R.id.tv_code,!TextUtils.isEmpty(item.getIdentityCode()));
        helper.setText(R.id.tv_name,item.getName());
        helper.setText(R.id.tv_phone,item.getTel());
        helper.setText(R.id.tv_code,item.getIdentityCode());
        // Registers cl_content so the adapter's item child click listener fires when it is tapped.
        helper.addOnClickListener(R.id.cl_content);
    }
}
