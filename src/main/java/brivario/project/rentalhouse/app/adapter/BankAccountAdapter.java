/*
 * Shows payment accounts read-only in a RecyclerView, with the row layout chosen by the isDp
 * constructor flag. Each bind fills the bank name, payee, branch, number and remark, then hides
 * the fields that the account's bankType does not use. The type icon comes from BankAdapter's
 * shared types array, so both adapters map bankType to icons the same way.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class BankAccountAdapter extends BaseQuickAdapter<BankAccount, BaseViewHolder> {
    /**
     * isDp selects item_bank_info_dp instead of item_bank_info.
     */
    public BankAccountAdapter(Context context, List<BankAccount> list, final boolean isDp) {
        super(isDp ? R.layout.item_bank_info_dp : R.layout.item_bank_info, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, BankAccount item) {
        int bankType = item.getBankType();
        ImageView iv_type = helper.getView(R.id.iv_type);
        TextView tv_bank_account_owner = helper.getView(R.id.tv_bank_account_owner);
        TextView tv_bank_branch_name = helper.getView(R.id.tv_bank_branch_name);
        TextView tv_bank_account_name = helper.getView(R.id.tv_bank_account_name);
        TextView tv_bank_account_num = helper.getView(R.id.tv_bank_account_num);
        TextView tv_dash_line = helper.getView(R.id.tv_dash_line);
        TextView tv_bank_remark = helper.getView(R.id.tv_bank_remark);
        ImageView iv_check = helper.getView(R.id.iv_check);
        ImageView iv_online_flag = helper.getView(R.id.iv_online_flag);

        String bankName = item.getBankName();
        // Falls back to a localized default label when the account has no bank name.
        tv_bank_account_name.setText(StringUtils.isEmpty(bankName) ? CommonUtils.getString(R.string.text_bank_account_other) : bankName);
        tv_bank_account_owner.setText(item.getPayee());
        tv_bank_branch_name.setText(item.getBranchName());
        // Only type 1 numbers go through formatBankNum; every other type shows the raw account
        // string.
        if (bankType == 1) {
            tv_bank_account_num.setText(StringUtils.formatBankNum(item.getBankAccount()));
        } else {
            tv_bank_account_num.setText(item.getBankAccount());
        }
        // This adapter never shows the selection mark.
        iv_check.setVisibility(View.GONE);
        // The icon index is bankType minus one, with negatives mapped to 3. For example, type 1
        // gives 0, type 3 gives 2 and type 0 gives 3.
        int index = bankType - 1;
        if (index < 0) {
            index = 3;
        }
        iv_type.setImageResource(BankAdapter.types[index]);
        // Type 0 hides owner, branch and number. Types 2 and 3 show only the number. Type 1 shows
        // owner and number, plus the branch when one is present. Other values leave visibility as
        // the recycled view last had it.
        switch (bankType) {
            case 0:
                tv_bank_account_owner.setVisibility(View.GONE);
                tv_bank_branch_name.setVisibility(View.GONE);
                tv_bank_account_num.setVisibility(View.GONE);

                break;
            case 2:
            case 3:
                tv_bank_account_owner.setVisibility(View.GONE);
                tv_bank_branch_name.setVisibility(View.GONE);
                tv_bank_account_num.setVisibility(View.VISIBLE);

                break;
            case 1:
                tv_bank_account_owner.setVisibility(View.VISIBLE);
                tv_bank_account_num.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(item.getBranchName())) {
                    tv_bank_branch_name.setVisibility(View.GONE);
                } else {
                    tv_bank_branch_name.setVisibility(View.VISIBLE);
                }
                break;
        }


        // The remark and its dash separator appear together, and only for a non-empty remark.
        if (StringUtils.isEmpty(item.getRemark())) {
            tv_dash_line.setVisibility(View.GONE);
            tv_bank_remark.setVisibility(View.GONE);
        } else {
            tv_dash_line.setVisibility(View.VISIBLE);
            tv_bank_remark.setVisibility(View.VISIBLE);
            tv_bank_remark.setText(item.getRemark());
        }

        // The online flag shows only when isOnline is exactly 1.
        if (item.getIsOnline() == 1) {
            iv_online_flag.setVisibility(View.VISIBLE);
        } else {
            iv_online_flag.setVisibility(View.GONE);
        }
    }
}
