/*
 * Wraps an EditText and a clear icon, inflated from R.layout.cleanedittextview, into one
 * LinearLayout and keeps the icon in step with the field's focus and content. Construction
 * inflates the children, wires three internal listeners, then applies XML attributes over the
 * defaults. A decimal mode, switched on by styleable index 0, makes the internal TextWatcher trim
 * or reject input as it is typed and makes the focus listener clear zero values on entry and
 * reformat on exit. Callers receive text events through two single-slot listener fields rather
 * than a list.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class CleanEditTextView extends LinearLayout {
    private EditText et_contents;
    private ImageView iv_close;

    public CleanEditTextView(Context context) {
        super(context);
        this.setBackgroundResource(R.drawable.wrapbackgroud);
        // Only this constructor sets the wrapbackgroud background; views built from XML keep
        // whatever their layout gives them.
        initView(context);//初始化操作
    }

    public CleanEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs first so et_contents exists and the hint colour it sets can be overridden
        // by the attributes read below.
        initView(context);//初始化操作
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CleanEditTextView);
        for (int vaId = 0, indexCount = typedArray.getIndexCount(); vaId < indexCount; vaId++) {
            int index = typedArray.getIndex(vaId);
            // The literals are positions within the R.styleable.CleanEditTextView array, so the
            // branch taken depends on that array's order, not on attribute names.
            if (index == 2) {
                int type = typedArray.getInt(2, InputType.TYPE_NULL);
                et_contents.setInputType(type);
            } else if (index == 0) {
                typedArray.getInt(0, InputType.TYPE_NULL);
                // A value at index 0 both forces decimal number input and becomes decimalLimit,
                // which turns on the decimal rules in the watcher and the focus listener.
                et_contents.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // 设置小数点之后的位数
                decimalLimit = typedArray.getInt(0, 0);
            } else if (index == 3) {
                int max = typedArray.getInt(3, InputType.TYPE_NULL);
                // This filter replaces any filters already on the field, and a later setFilters
                // call replaces it in turn.
                et_contents.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
            } else if (index == 4) {
                int color = typedArray.getColor(4, 0);
                et_contents.setTextColor(color);
            } else if (index == 6) {
                // 单位为px
                float textsize = typedArray.getDimensionPixelOffset(6, 15);
                // The dimension is already converted to pixels, so it is applied in px to avoid a
                // second scaling; 15 is a pixel fallback.
                et_contents.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            } else if (index == 1) {
                String text = typedArray.getString(1);
                et_contents.setHint(text);
            } else if (index == 5) {
                int color = typedArray.getColor(5, 0);
                et_contents.setHintTextColor(color);
            }
        }
        typedArray.recycle();
    }

    /**
     * Holds at most one platform watcher; each call to the android.text.TextWatcher overload of
     * addTextChangedListener replaces it.
     */
    android.text.TextWatcher textWatcher;
    /**
     * Instance initializers run right after super(), so this default, tv and onFocusChangeListener
     * are set before the constructors call initView and read attributes.
     */
    private int decimalLimit = -1;// 小数位数上限，不大于0时不限制


    //初始化view的操作
    void initView(Context context) {
        // Attaching to this makes et_content and iv_close children of this layout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.cleanedittextview, this, true);// true代表依附与头布局，false 代表不依附头布局
        et_contents = (EditText) findViewById(R.id.et_content);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        et_contents.addTextChangedListener(tv);//添加监听文字变化的操作
        et_contents.setOnFocusChangeListener(onFocusChangeListener);
        iv_close.setOnClickListener(onClickListener);


        // 设置hint字体颜色
        et_contents.setHintTextColor(getResources().getColor(R.color.text_input_hint_color));
    }

    /**
     * 监听手机是否获得焦点，来实现edittext内容变化时右侧关闭按钮是否出现的显示与隐藏
     * 当焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (decimalLimit > 0) {

                float editFloat = StringUtils.tofloat(et_contents.getText().toString());

                if (b) {
                    // A field that parses to 0 is emptied on focus so the user types fresh; for
                    // example "0.00" becomes "" and the icon stays hidden.
                    if (editFloat == 0) {
                        et_contents.setText("");
                        iv_close.setVisibility(GONE);
                    } else {
                        //设置清除图标为显示
                        iv_close.setVisibility(VISIBLE);
                    }
                } else {
                    // 格式化输出
                    et_contents.setText(AppUtils.float2Str2(editFloat));
                    // The icon is hidden after setText because setText runs afterTextChanged,
                    // which would show the icon for any non-empty result.
                    iv_close.setVisibility(GONE);
                }

            } else {
                // Without decimal mode, gaining focus shows the icon only for non-empty text, and
                // losing focus always hides it.
                if (b) {//如果b为true，代表获得焦点；反之代表失去焦点
                    //获得焦点的时候，判断里面的内容
                    boolean empty = StringUtils.isEmpty(et_contents.getText().toString());
                    if (!empty) {
                        //设置清除图标为显示
                        iv_close.setVisibility(VISIBLE);
                    }
                } else {//失去焦点的时候，直接隐藏清除图标就可以了
                    iv_close.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * 监听手机点击叉号的时间抓取，来实现叉号点击的时候，对上面文字的清除
     */
    OnClickListener onClickListener = new OnClickListener() {
        // Setting null text fires afterTextChanged with an empty Editable, which hides the icon.
        @Override
        public void onClick(View view) {
            //将输入框内容清除掉；删除文字阐述了，change方法就会监听到的；
            et_contents.setText(null);

        }
    };


    //让EditText获取焦点,光标跟着走
    public void et_requestFocus() {

        et_contents.requestFocus();    //EditText获取焦点
        // Moving the selection to the text length puts the cursor after the last character.
        Selection.setSelection(et_contents.getText(), et_contents.length());

    }


    public void setText(String text) {
        et_contents.setText(text);
        Selection.setSelection(et_contents.getText(), et_contents.length());
        // The icon shown by afterTextChanged is hidden again, so text set from code does not
        // reveal it.
        iv_close.setVisibility(GONE);
    }


    public void setHint(String text) {
        et_contents.setHint(text);
    }

    public void setHint(int text) {
        et_contents.setHint(text);
    }

    public void setHintTextColor(int text) {
        et_contents.setHintTextColor(text);
    }

    public String getText() {
        return et_contents.getText().toString();
    }

    public void addTextChangedListener(android.text.TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }


    /**
     * Stored apart from textWatcher; once set it takes over afterTextChanged, while the before and
     * on-change events still go only to textWatcher.
     */
    public void addTextChangedListener(final TextWatcher textWatcher) {
        myTextWatcher = textWatcher;

    }

    /**
     * 实现文本框监听文本变化的接口
     */
    public TextWatcher myTextWatcher;

    //我的监听的接口
    public interface TextWatcher {
        //输入之后所需要的逻辑代码
        public void afterTextChanged(Editable editable);
    }

    /**
     * listener监听重新实现的methods
     */
    android.text.TextWatcher tv = new android.text.TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (decimalLimit > 0) {
                //验证输入金额的規則
                //删除“.”后面超过decimalLimit位后的数据
                if (s.toString().contains(".")) {
                    // Counts digits after the point: with decimalLimit 2, "12.345" gives 6-1-2=3,
                    // which is over the limit, so the text is cut at index 2+2+1=5 to "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > decimalLimit) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + decimalLimit + 1);
                        // This setText re-enters the watcher with the trimmed text, while this
                        // call carries on checking its local s.
                        et_contents.setText(s);
                        et_contents.setSelection(s.length());
                    }
                }
                //如果"."在起始位置,则起始位置自动补0
                if (s.toString().trim().substring(0).equals(".")) {
                    // Only a field that is exactly "." reaches here; it becomes "0." with the
                    // cursor after the point.
                    s = "0" + s;
                    et_contents.setText(s);
                    et_contents.setSelection(2);
                }

                //如果起始位置为0,且第二位跟的不是".",则无法后续输入
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero may only be followed by a point: "05" is cut back to "0",
                    // while "0." and "0.5" pass.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_contents.setText(s.subSequence(0, 1));
                        et_contents.setSelection(1);
                        // Returning skips forwarding this change to textWatcher; the nested
                        // setText has already reported the shortened text.
                        return;
                    }
                }
            }
            if (textWatcher != null)
                textWatcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (textWatcher != null)
                textWatcher.beforeTextChanged(s, start, count, after);

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 输入框有内容时显示清除图标，否则隐藏
            if (s.length() > 0) {
                iv_close.setVisibility(VISIBLE);
            } else {
                iv_close.setVisibility(GONE);
            }
            // Exactly one outside listener receives afterTextChanged, and myTextWatcher takes
            // precedence over textWatcher.
            if (myTextWatcher != null) {
                myTextWatcher.afterTextChanged(s);
            } else {
                if (textWatcher != null)
                    textWatcher.afterTextChanged(s);
            }

        }
    };


    public void setSelection(int i) {
        et_contents.setSelection(i);
    }


    public void setFilters(InputFilter[] inputFilters) {
        et_contents.setFilters(inputFilters);
    }

    public void setTextColor(int i) {
        et_contents.setTextColor(i);
    }


    /**
     * Replaces the internal focus listener, so the clear icon no longer follows focus and decimal
     * values are no longer cleared or reformatted on focus changes.
     */
    public void setTextOnFocusChangeListener(OnFocusChangeListener z) {
        et_contents.setOnFocusChangeListener(z);
    }
}
