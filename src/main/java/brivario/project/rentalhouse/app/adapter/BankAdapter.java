/*
 * Lists payment accounts for picking or editing. In edit mode each row shows an edit button and no
 * selection mark; otherwise a select or unselect mark reflects the item's choose flag. Binding
 * fills the account fields, picks an icon from the static types array by bankType, and hides the
 * fields that type does not use. Taps on row content, edit and delete go to the BaseQuickAdapter
 * child click listener.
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
import brivario.project.rentalhouse.app.utils.StringUtils;

public class BankAdapter extends BaseQuickAdapter<BankAccount, BaseViewHolder> {
    /**
     * Scratch values recomputed at the start of every bind, so they carry nothing between rows.
     */
    private int index;
    /**
     * Icon table indexed by bankType minus one. BankAccountAdapter reads it too, so its order
     * serves both adapters.
     */
    public static int[] types = new int[]{R.drawable.icon_bank_account_bank, R.drawable.icon_bank_account_wechat,
            R.drawable.icon_bank_account_alipay, R.drawable.icon_bank_account_other};
    private int bankType;
    /**
     * When non-null, the selection mark is forced visible after the edit-mode check.
     */
    private int[] bankIds;
    private boolean isEdit;

    public BankAdapter(Context context, List<BankAccount> list, int[] bankIds, boolean isEdit) {
        super(R.layout.item_bank_info, list);
        this.bankIds = bankIds;
        this.isEdit = isEdit;
    }

    @Override
    protected void convert(BaseViewHolder helper, BankAccount item) {
        bankType = item.getBankType();
        // Type 1 maps to index 0, type 2 to 1 and type 3 to 2; type 0 or below falls back to index
        // 3.
        index = bankType - 1;
        if (index < 0) {
            index = 3;
        }
        ImageView iv_type = helper.getView(R.id.iv_type);
        TextView tv_bank_account_owner = helper.getView(R.id.tv_bank_account_owner);
        TextView tv_bank_branch_name = helper.getView(R.id.tv_bank_branch_name);
        TextView tv_bank_account_num = helper.getView(R.id.tv_bank_account_num);
        TextView tv_dash_line = helper.getView(R.id.tv_dash_line);
        TextView tv_bank_remark = helper.getView(R.id.tv_bank_remark);
        ImageView iv_check = helper.getView(R.id.iv_check);
        ImageView iv_online_flag = helper.getView(R.id.iv_online_flag);

        String bankName = item.getBankName();
        // An empty bank name falls back to the text_bank_account_other string.
        helper.setText(R.id.tv_bank_account_name, StringUtils.isEmpty(bankName) ? mContext.getString(R.string.text_bank_account_other) : bankName);
        tv_bank_account_owner.setText(item.getPayee());
        tv_bank_branch_name.setText(item.getBranchName());

        // Only type 1 numbers are formatted through formatBankNum.
        if (bankType == 1) {
            tv_bank_account_num.setText(StringUtils.formatBankNum(item.getBankAccount()));
        } else {
            tv_bank_account_num.setText(item.getBankAccount());
        }

        // Edit mode hides the selection mark. Otherwise the mark shows, and its icon follows
        // isChoose.
        if (isEdit) {
            iv_check.setVisibility(View.GONE);
        } else {
            iv_check.setVisibility(View.VISIBLE);
            if (item.isChoose()) {
                iv_check.setImageResource(R.drawable.item_select_icon);
            } else {
                iv_check.setImageResource(R.drawable.item_unselect_icon);
            }
        }
        // The online flag shows for any non-zero isOnline value.
        iv_online_flag.setVisibility(item.getIsOnline() == 0 ? View.GONE : View.VISIBLE);
        iv_type.setImageResource(types[index]);
        // Type 0 hides owner, branch and number. Types 2 and 3 show only the number. Type 1 adds
        // the owner, and the branch when it is non-empty.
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

        // Runs after the edit-mode branch, so a non-null bankIds shows the mark even in edit mode.
        if (bankIds != null) {
            iv_check.setVisibility(View.VISIBLE);
        }
        // Content, edit and delete taps reach the child click listener that the caller sets on the
        // adapter.
        helper.addOnClickListener(R.id.fl_content);
        // The edit button shows only in edit mode.
        helper.setGone(R.id.btn_edit, !isEdit);
        helper.addOnClickListener(R.id.btn_edit);
        helper.addOnClickListener(R.id.btn_del);
    }
}
