/*
 * Shows up to three NumberPickers inflated from a layout, all hidden until configured. Each setNp*
 * call makes one picker visible and gives it a range, labels and a start value. hideNp hides a
 * picker by index, and the getters return each picker's current value.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.NumPickerUtils;

public class NumberPikerView extends LinearLayout {
    
    private NumberPicker np_left;
    private NumberPicker np_center;
    private NumberPicker np_right;
    private Context mContext;
    
    public NumberPikerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public NumberPikerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    
    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.view_number_picker, this, true);
        np_left = (NumberPicker) findViewById(R.id.np_left);
        np_center = (NumberPicker) findViewById(R.id.np_center);
        np_right = (NumberPicker) findViewById(R.id.np_right);
        np_left.setVisibility(GONE);
        np_center.setVisibility(GONE);
        np_right.setVisibility(GONE);
    }
    public void setNpLeft(int minValue , int maxValue , int value , String[] data){
        np_left.setVisibility(VISIBLE);
        setNp(np_left, minValue, maxValue, value, data);
    }
    public void setNpCenter(int minValue , int maxValue , int value , String[] data){
        np_center.setVisibility(VISIBLE);
        setNp(np_center, minValue, maxValue, value, data);
    }
    public void setNpRight(int minValue , int maxValue , int value , String[] data){
        np_right.setVisibility(VISIBLE);
        setNp(np_right, minValue, maxValue, value, data);
    }
    /**
     * Index 0 is left, 1 is centre and 2 is right; any other index is ignored.
     */
    public void hideNp(int index){
        switch (index) {
            case 0:
                np_left.setVisibility(GONE);
                break;
            case 1:
                np_center.setVisibility(GONE);
                break;
            case 2:
                np_right.setVisibility(GONE);
                break;
        }
    }
    /**
     * Clears the old labels before changing the range, so a previous array sized for a different
     * range is not applied to the new one. data must have at least maxValue - minValue + 1
     * entries, or setDisplayedValues throws IllegalArgumentException. The value the getters return
     * then indexes data offset by minValue, for example 0–11 for twelve labels starting at 0.
     */
    private void setNp(NumberPicker np ,int minValue , int maxValue , int value , String[] data){
        NumPickerUtils.setDividerColor(np);
        np.setDisplayedValues(null);
        np.setMinValue(minValue);
        np.setMaxValue(maxValue);
        np.setDisplayedValues(data);
        np.setValue(value);
        np.setWrapSelectorWheel(true);
        // 禁止虚拟键盘弹出
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }
    /**
     * Returns the picker's numeric value, not the label shown.
     */
    public int getNpLeftValue(){
        return np_left.getValue();
    }
    public int getNpCenterValue(){
        return np_center.getValue();
    }
    public int getNpRightValue(){
        return np_right.getValue();
    }
}
