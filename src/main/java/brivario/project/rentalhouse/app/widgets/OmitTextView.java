/*
 * Shows an owner's house and room names in one TextView, cut with "..." to fit a pixel width. A
 * second TextView shows "等N个房号" (N room numbers in all) when text was cut and N is more than one.
 * Colour, text size and main width come from the OmitTextView attributes at construction. Each
 * setData overload builds the text for one case and passes it to handleStartListTextView, which
 * measures characters one by one and toggles the count label.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class OmitTextView extends LinearLayout {
    
    private TextView tv_all_hose;
    private TextView tv_omit_hose;
    private Context  context;
    private int      color;
    
    public OmitTextView(Context context) {
        super(context);
        
    }
    
    public OmitTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        
        this.context = context;
        context.getTheme();
        LayoutInflater.from(context).inflate(R.layout.custom_omit_text_view, this, true);
        tv_all_hose = (TextView) findViewById(R.id.tv_all_hose);
        tv_omit_hose = (TextView) findViewById(R.id.tv_omit_hose);
        
        // Attribute positions: 0 is text colour for both views, 1 is text size in pixels (default
        // 12), and 2 is the main view's width (default 120 px).
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.OmitTextView);
        if (typedArray == null) {
            return;
        }
        int indexCount = typedArray.getIndexCount();
        
        for(int i = 0 ; i < indexCount ; i ++){
            int index = typedArray.getIndex(i);
            switch (index){
                case 0: // 文字颜色
                    color = typedArray.getColor(index, 0x000000);
                    tv_all_hose.setTextColor(color);
                    tv_omit_hose.setTextColor(color);
                    break;
                case 1: // 文字大小
                    tv_all_hose.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(index, 12));
                    tv_omit_hose.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(index, 12));
                    break;
                case 2: // 宽度
                    tv_all_hose.setWidth(typedArray.getDimensionPixelOffset(index, 120));
                    break;
                default:
                    break;
            }
        }
        
        
        typedArray.recycle();
        
    }
    
    // 显示业主的房络及房号
    public void setData(Owner owner, int dataSource, int dimensionPixelSize_textSize) {
        // String concatenation turns a null name into "null". For all houses (dataSource 0), such
        // text is replaced by the house name plus "暂无房号" (no room number yet), and the count label
        // is hidden.
        String houseNames = owner.getHouseName() + ":" + owner.getRoomNames();
        if(dataSource == 0 && houseNames.contains("null")) {
            tv_all_hose.setText(owner.getHouseName() + "暂无房号");
            tv_omit_hose.setVisibility(View.GONE);
            return;
        }
        int omitNum = 0;
        if (!TextUtils.isEmpty(owner.getRoomNames())) {
            String roomnames = owner.getRoomNames();
            // The count is the number of "、"-separated room names, for example "101、102、103" gives
            // 3.
            omitNum = roomnames.split("、").length;
        }
        int dimensionPixelSize_mainWidth = context.getResources().getDimensionPixelSize(R.dimen.text_size_12);
        // dimensionPixelSize_textSize is a dimension resource id. Its pixel value becomes the
        // width the text must fit, while measuring uses text_size_12.
        int dimensionPixelSize_omitWidth = context.getResources().getDimensionPixelSize(dimensionPixelSize_textSize);
        tv_all_hose.setText(handleStartListTextView(houseNames, dimensionPixelSize_omitWidth,  dimensionPixelSize_mainWidth, omitNum));
    }
    
    /**
     * 
     * @param dataSource 0:业主所有房络，1：业主关联的某一房络
     * @param ownerHouses 业主可关联的房络
     * @param hname 业主某一房络，可以为空
     */
    public void setData(int dataSource, List<OwnerHouse> ownerHouses, String hname) {
        if (dataSource == 0) {// 业主所有房络
            if (ownerHouses != null && ownerHouses.size() > 0) {
                
                // Builds "house:" followed by each room name and "、 ". For example, two rooms give
                // "A:101、 102、 ". The omitted count is the list size.
                String str = ownerHouses.get(0).getHouseName() + ":";
                for (OwnerHouse oHouse : ownerHouses) {
                    str += oHouse.getRoomName() + "、 ";
                }
                
                String str4Test = StringUtils.toStr(str);
                
                int dimensionPixelSize_mainWidth = context.getResources().getDimensionPixelSize(R.dimen.text_size_xlarge);
                int dimensionPixelSize_omitWidth = context.getResources().getDimensionPixelSize(R.dimen.edit_text_width_150);
                tv_all_hose.setText(handleStartListTextView(str4Test, dimensionPixelSize_omitWidth, dimensionPixelSize_mainWidth, ownerHouses.size()));
            } else {// 无关联房络,展示hname的名称
                // With no linked houses, shows hname plus "暂无房号", or an empty text when hname is
                // empty.
                if (StringUtils.isEmpty(hname)) {
                    tv_all_hose.setText("");
                } else {
                    tv_all_hose.setText(hname + "暂无房号");
                }
                
                tv_omit_hose.setVisibility(View.GONE);
            }
        } else {// 单个房络
            setData(hname);
        }
        
    }
    
    /**
     * 显示单个房络，仅显示房络的名称
     */
    public void setData(String hname) {
        tv_all_hose.setText(hname + "整栋");
        tv_omit_hose.setVisibility(View.GONE);
    }
    
    
    /**
     * 设置提示信息
     */
    public void setHint() {
        tv_all_hose.setHint(R.string.text_owner_select_house);
    }
    
    /**
     * 根据指定宽度，实现分割字段的显示
     */
    private String handleStartListTextView(String text, int width,int dimensionPixel_ForMainWidth, int omitNum) {
        // Sums character widths until the next character would not fit together with the "..."
        // width. For example, with width 150, "..." at 12 and 130 already used, a 10 px character
        // fails (150-130-12=8) and the text is cut there. The count label is hidden first so an
        // earlier result does not linger, and text that fits is returned unchanged.
        Paint paint = new Paint();
        paint.setTextSize(dimensionPixel_ForMainWidth);
        paint.setColor(color);
        
        float dW = paint.measureText("...");
        float tvTotalWidth = 0;
        if (text == null) {
            return "";
        }
        char[] tPs = text.toCharArray();
        tv_omit_hose.setVisibility(View.GONE);
        for (int i = 0; i < tPs.length; i++) {
            float dW2 = paint.measureText(tPs, i, 1);
            if (width - tvTotalWidth - dW < dW2) {
                if (omitNum > 1) {
                    tv_omit_hose.setText("等" + omitNum + "个房号");
                    tv_omit_hose.setVisibility(View.VISIBLE);
                }
                
                return text.subSequence(0, i) + "...";
            } else {
                tvTotalWidth += dW2;
            }
        }
        
        return text;
    }
    
    /**
     * Returns the text as currently displayed, including any "..." or suffix added above.
     */
    public String getHText(){
        return tv_all_hose.getText().toString();
    }
}
