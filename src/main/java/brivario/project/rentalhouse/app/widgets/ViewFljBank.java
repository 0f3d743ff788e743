/*
 * Shows a payment amount plus a name and a card number, each with a copy button. A copy button
 * puts its text on the system clipboard and shows a short toast. The close icon copies nothing; it
 * forwards the click to the registered ItemClickListener. The clipboard service is looked up once
 * in initView and reused by onClick.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class ViewFljBank extends LinearLayout implements View.OnClickListener {
    ImageView iv_close;
    TextView tv_pay_money,tv_name,tv_copy_name,tv_card,tv_copy_card;

    private ClipboardManager myClipboard;
    private Context context;

    public ViewFljBank(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    public ViewFljBank(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_flj_bank,this,true);

        iv_close=findViewById(R.id.iv_close);

        tv_pay_money=findViewById(R.id.tv_pay_money);
        tv_name=findViewById(R.id.tv_name);
        tv_copy_name=findViewById(R.id.tv_copy_name);
        tv_card=findViewById(R.id.tv_card);
        tv_copy_card=findViewById(R.id.tv_copy_card);

        iv_close.setOnClickListener(this);

        tv_copy_name.setOnClickListener(this);
        tv_copy_card.setOnClickListener(this);

        myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    //设置支付金额
    public void setPayMoney(double payMoney){
        // The amount text comes from AppUtils.doble2Str2, with the yuan unit appended.
        tv_pay_money.setText(AppUtils.doble2Str2(payMoney)+"元");
    }

    @Override
    public void onClick(View v) {
        // Stays empty for an id no case matches; in that case an empty string is still copied and
        // the toast still shows.
        String copyStr="";

        switch (v.getId()){
            case R.id.iv_close:
                if(itemClickListener!=null){
                    itemClickListener.itemClick(v.getId());
                }
                // Returns early, so closing neither touches the clipboard nor shows the toast.
                // With no listener set, the click does nothing.
                return;
            case R.id.tv_copy_name:
                copyStr=tv_name.getText().toString();
                break;
            case R.id.tv_copy_card:
                copyStr=tv_card.getText().toString();
                break;
        }

        ClipData clip=ClipData.newPlainText("text",copyStr);
        myClipboard.setPrimaryClip(clip);
        Tools.Toast_S(context,"复制成功");
    }

    //设置不显示关闭
    public void setCloseGone(){
        iv_close.setVisibility(GONE);
    }

    /**
     * Holds at most one listener, and addItemClickListener replaces any earlier one. itemClick
     * receives the clicked view's id, not a list position.
     */
    public ItemClickListener itemClickListener;

    public void addItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    public interface ItemClickListener{
        void itemClick(int position);
    }
}
