/*
 * Binds main-meter report rows. Each row gets the meter name plus usage and money for the branch
 * meters, the main meter and the difference between them.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.MainMeterReport;

public class MainMeterReportAdapter extends BaseQuickAdapter<MainMeterReport, BaseViewHolder> {
    /**
     * The caller supplies the layout, which must contain all seven view ids that convert sets.
     */
    public MainMeterReportAdapter(int layoutResId, List<MainMeterReport> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MainMeterReport item) {
        helper.setText(R.id.tv_meter_name, item.getMainMeterName());
        helper.setText(R.id.tv_branch_used, item.getAmount_BranchMeter());
        helper.setText(R.id.tv_main_used, item.getAmount_MainMeter());
        helper.setText(R.id.tv_diff_used, item.getAmount_Diff());
        helper.setText(R.id.tv_branch_money, item.getMoney_BranchMeter());
        helper.setText(R.id.tv_main_money, item.getMoney_MainMeter());
        helper.setText(R.id.tv_diff_money, item.getMoney_Diff());
    }
}
