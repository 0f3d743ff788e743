/*
 * Offers cancel reasons as radio buttons and returns the text of the chosen one. getReason reads
 * the checked button of rg_cancel_reason each time it is called, so nothing is cached.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import brivario.project.rentalhouse.app.R;

public class ViewOrderCancel extends LinearLayout {
    private RadioGroup rg_cancel_reason;

    private Context context;

    public ViewOrderCancel(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    public ViewOrderCancel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_order_cancel,this,true);
        rg_cancel_reason=findViewById(R.id.rg_cancel_reason);
    }

    public String getReason(){
        // Returns -1 when nothing is checked. findViewById then yields null, so the method returns
        // an empty string instead of throwing.
        int id=rg_cancel_reason.getCheckedRadioButtonId();
        RadioButton btnReason=findViewById(id);

        return btnReason==null?"":btnReason.getText().toString();
    }

    /**
     * Holds one listener, and addItemClickListener replaces any previous one.
     */
    public ItemClickListener itemClickListener;

    public void addItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    public interface ItemClickListener{
        void itemClick(int position);
    }
}
