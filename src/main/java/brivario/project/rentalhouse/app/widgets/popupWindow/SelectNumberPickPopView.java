/*
 * Bottom popup holding a number picker with cancel and confirm buttons. It runs in one of two
 * modes: a plain integer range, or an array of labels in which the picker's value is the label's
 * index. Both constructors configure the picker and then call init, which styles the picker, wires
 * the buttons and sets the popup window properties. Only confirm reports a choice: it dismisses
 * the popup and passes numberPicker.getValue() to the callback, so in label mode the caller
 * receives an index into its own array.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.MyNumberPicker;

public class SelectNumberPickPopView extends PopupWindow {
    MyNumberPicker numberPicker;
    TextView tv_cancel, tv_confirm;
    View view;
    String[] strs = null;
    /**
     * Initial picker value; in label mode it is an index into strs, so it must lie between 0 and
     * strs.length - 1.
     */
    int defualtSelect = 0;
    RelativeLayout rl_content;
    private Context context;
    SelectNumberPickPopViewCallBack callBack;


    /**
     * Integer mode: the picker shows min through max, and the callback gets the chosen number
     * itself.
     */
    public SelectNumberPickPopView(Context mContext, int min, int max, int defualtSelect, SelectNumberPickPopViewCallBack callBack) {

        this.context = mContext;
        this.strs = strs;
        this.defualtSelect = defualtSelect;
        this.callBack = callBack;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.popview_numberpick_select, null);
        numberPicker = view.findViewById(R.id.nb_list);
        numberPicker.setMaxValue(max);
        numberPicker.setMinValue(min);
        numberPicker.setValue(defualtSelect);
        init();
    }

    public SelectNumberPickPopView(Context mContext, String[] strs, int defualtSelect, SelectNumberPickPopViewCallBack callBack) {

        this.context = mContext;
        this.strs = strs;
        this.defualtSelect = defualtSelect;
        this.callBack = callBack;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.popview_numberpick_select, null);
        numberPicker = view.findViewById(R.id.nb_list);
        numberPicker.setDisplayedValues(strs);
        numberPicker.setMinValue(0);
        // The range is fitted to the label array so that each index from 0 to length - 1 shows one
        // label. Example: three labels give a range of 0..2, and confirming on the third label
        // reports 2.
        numberPicker.setMaxValue(strs.length - 1);
        numberPicker.setValue(defualtSelect);
        init();

    }

    public void init() {
        setNumberPickerDividerColor(numberPicker);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        tv_cancel.setOnClickListener(onClickListener);
        tv_confirm.setOnClickListener(onClickListener);
        // Blocks focus on the picker's children so its inner text field cannot take focus and open
        // a keyboard; the value changes only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //设置弹出窗体的View
        this.setContentView(view);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setBackgroundDrawable(new BitmapDrawable());
        // A non-null background together with focusable and outside-touchable lets a tap outside
        // the window or the back key dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        //弹出窗体动画效果
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        // The slide-in animation runs on the content block once, when the popup is built.
        rl_content.startAnimation(animation);
        //触摸弹出框视图时销毁弹出框
        view.setOnTouchListener(new View.OnTouchListener() {
            // Touches that reach the root view itself, meaning no child such as a button or the
            // picker consumed them, dismiss the popup; returning false leaves the event
            // unconsumed.
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowing()) {
                    dismiss();
                }
                return false;
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_cancel:
                    //销毁弹出框
                    if (SelectNumberPickPopView.this != null && SelectNumberPickPopView.this.isShowing()) {
                        dismiss();
                    }
                    break;
                case R.id.tv_confirm:
                    if (SelectNumberPickPopView.this != null && SelectNumberPickPopView.this.isShowing()) {
                        // Dismisses before reporting, and reports only if the popup was still
                        // showing, so a confirm tap after dismissal does nothing.
                        dismiss();
                        if (callBack != null) {
                            callBack.setSelectValue(numberPicker.getValue());
                        }
                    }
                    break;
            }
        }
    };

    private void setNumberPickerDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // Finds NumberPicker's private divider field by name and swaps in a colour drawable
            // from R.color.transparent1. If no field has that name the loop ends with no change,
            // and reflection failures are only printed.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(context.getResources().getColor(R.color.transparent1)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void noButton(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mIncrementButton") || pf.getName().equals("mDecrementButton")) {
                pf.setAccessible(true);
                try {
                    ((ImageButton) pf.get(picker)).setVisibility(View.GONE);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Receives the picker value on confirm: the number itself in integer mode, or the label index
     * in label mode.
     */
    public interface SelectNumberPickPopViewCallBack {
        void setSelectValue(int value);
    }

}
