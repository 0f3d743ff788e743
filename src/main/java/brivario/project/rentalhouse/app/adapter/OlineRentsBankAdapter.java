/*
 * Shows bank accounts for collecting rent online, each with a bank name, payee, branch, formatted
 * account number and an optional remark. The isEdit flag, fixed at construction, chooses between
 * two modes. In edit mode each row shows a change-account view that reports its position to the
 * listener. Otherwise each row shows a selected or unselected mark based on the account's choose
 * flag.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 线上收租
 */

public class OlineRentsBankAdapter extends CommonAdapter<BankAccount> {
    ItemViewClick itemViewClick;

    /**
     * Only one icon exists, and every row uses it at index 0 whatever the bank.
     */
    public static int[] icons = {
            R.drawable.ic_launcher
    };
    /**
     * Set once in the constructor, so switching mode needs a new adapter.
     */
    private boolean isEdit;

    public OlineRentsBankAdapter(Context context, List<BankAccount> datas, boolean isEdit) {
        super(context, datas, R.layout.item_bank_info);
        this.isEdit = isEdit;
    }

    @Override
    public void conver(BaseViewHolder holder, BankAccount bankAccount, final int postion) {
        ImageView iv_bank_icon = (ImageView) holder.getView(R.id.iv_bank_icon);
        TextView tv_bank_account_owner = (TextView) holder.getView(R.id.tv_bank_account_owner);
        TextView tv_bank_branch_name = (TextView) holder.getView(R.id.tv_bank_branch_name);
        TextView tv_bank_account_num = (TextView) holder.getView(R.id.tv_bank_account_num);
        TextView tv_dash_line = (TextView) holder.getView(R.id.tv_dash_line);
        TextView tv_bank_remark = (TextView) holder.getView(R.id.tv_bank_remark);
        ImageView iv_check = (ImageView) holder.getView(R.id.iv_check);
        holder.setText(R.id.tv_bank_account_name, bankAccount.getBankName());
        tv_bank_account_owner.setText(bankAccount.getPayee());
        tv_bank_branch_name.setText(bankAccount.getBranchName());
        tv_bank_account_num.setText(StringUtils.formatBankNum(bankAccount.getBankAccount()));

        TextView tv_change_bank = (TextView) holder.getView(R.id.tv_change_bank);
        // Both views get their visibility set in both branches, so recycled rows never keep the
        // other mode's controls.
        if (isEdit) {
            iv_check.setVisibility(View.GONE);
            tv_change_bank.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.VISIBLE);
            tv_change_bank.setVisibility(View.GONE);
            // The mark follows isChoose, so changing a selection means updating the flag and
            // rebinding the row.
            if (bankAccount.isChoose()) {
                iv_check.setImageResource(R.drawable.item_select_icon);
            } else {
                iv_check.setImageResource(R.drawable.item_unselect_icon);
            }
        }

        iv_bank_icon.setImageResource(icons[0]);
        // An empty remark hides both the dashed separator and the remark text. A non-empty one
        // shows both and sets the text, so the two always change together.
        if (StringUtils.isEmpty(bankAccount.getRemark())) {
            tv_dash_line.setVisibility(View.GONE);
            tv_bank_remark.setVisibility(View.GONE);
        } else {
            tv_dash_line.setVisibility(View.VISIBLE);
            tv_bank_remark.setVisibility(View.VISIBLE);
            tv_bank_remark.setText(bankAccount.getRemark());
        }

        // The listener is attached in both modes, but the view is only visible in edit mode, so
        // clicks arrive only then; it reports the position from bind time.
        tv_change_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemViewClick != null) {
                    itemViewClick.viweOnclick(v, postion);
                }
            }
        });
    }

    public interface ItemViewClick {
        void viweOnclick(View v, int position);
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }
}
