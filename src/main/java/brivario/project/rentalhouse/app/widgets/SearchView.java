/*
 * Builds a search box from a layout holding an edit field, a clear icon and a placeholder row, and
 * reports queries to a single SearchListener. The two-argument constructor also styles the field
 * from CleanEditTextView attributes, while the one-argument constructor only sets a background.
 * Every edit passes through the internal watcher tv, which toggles the clear icon and the rows,
 * calls search with an empty string when the field becomes empty, and then forwards
 * afterTextChanged to the custom TextWatcher if one is set, otherwise to the Android one. Pressing
 * the keyboard's search action with non-blank text calls search and hides the keyboard.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 搜索输入框
 */
public class SearchView extends LinearLayout {

    private EditText et_contents; //输入框
    private ImageView iv_close;
    LinearLayout ll_content;
    LinearLayout ll_empty;
    public SearchListener searchListener;
    public TextWatcher myTextWatcher;
    android.text.TextWatcher textWatcher;
    /**
     * Stays -1 unless the attribute at styleable index 0 is present.
     */
    private int decimalLimit = -1; //小数点位数限制

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // The TypedArray must be released by the recycle call after the loop.
        TypedArray types = context.obtainStyledAttributes(attrs,  R.styleable.CleanEditTextView);
        int count = types.getIndexCount();

        // 按CleanEditTextView的属性下标读取配置
        for(int i = 0; i < count; i++){
            // getIndex yields only attributes actually set in XML; the literal numbers compared
            // below are positions inside the CleanEditTextView styleable array, so they depend on
            // the order of its declared attributes.
            int attr = types.getIndex(i);

            // The raw integer is used directly as the InputType flags.
            if(attr == 2){
                int whichOne = types.getInt(2, 0);
                et_contents.setInputType(whichOne);
            }else if(attr == 0){
                int decimal = types.getInt(0, 0);
                // Forces decimal number input, so if index 2 was also set, whichever of the two is
                // handled later decides the input type.
                et_contents.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                this.decimalLimit = types.getInt(0, 0);
            }else if( attr == 3){
                int maxLenght = types.getInt(3, 0);
                // Replaces any existing filters with a single length filter.
                et_contents.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLenght)});
            }else if(attr == 4){
                int color = types.getColor(4, 0);
                et_contents.setTextColor(color);
            }else if( attr == 6){
                // The size is read in pixels (default 15) and applied in pixel units, so no
                // further density scaling happens.
                int textSize = types.getDimensionPixelOffset(6, 15);
                et_contents.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        }
        // After recycling, types must not be read again.
        types.recycle();

    }
    public SearchView(Context context) {
        super(context);
        // Only this constructor sets the background; the XML constructor leaves it to layout
        // attributes.
        setBackgroundResource(R.drawable.wrapbackgroud);
        initView(context);
    }

    void initView(final Context context) {
        // attachToRoot is true, so the layout's children become children of this view and
        // findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.searchview, this, true);
        et_contents = (EditText) findViewById(R.id.et_content);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        // Field initializers for tv and the listeners run after super() and before any constructor
        // body, so they are already set when this runs.
        et_contents.addTextChangedListener(tv);
        et_contents.setOnFocusChangeListener(onFocusChangeListener);
        iv_close.setOnClickListener(onClickListener);
        ll_empty.setOnClickListener(onClickListener);

        // Returning true consumes the action; other actions return false and fall through to
        // default handling.
        et_contents.setOnEditorActionListener((v, actionId, event) -> {
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				// Blank or whitespace-only text shows the hint as a toast, skips the listener and
				// leaves the keyboard open.
				if (TextUtils.isEmpty(et_contents.getText().toString().trim())) {
					Tools.Toast_S(et_contents.getHint().toString());
					return true;
				}
				if(et_contents != null && searchListener != null) {
					// The untrimmed text is passed, so " room " reaches the listener with its
					// spaces.
					searchListener.search(et_contents.getText().toString());
				}
				Tools.hideInput(context, v);
				return true;
			}

			return false;
		});
    }

    /**
     * The clear icon appears on focus only when text exists and always hides when focus leaves.
     */
    OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if(!StringUtils.isEmpty(et_contents.getText().toString())){
                    iv_close.setVisibility(View.VISIBLE);
                }

            } else {
                iv_close.setVisibility(View.GONE);
            }
        }
    };

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (v == iv_close) {
                // Clearing the text fires tv, which hides the icon and calls search with an empty
                // string before the keyboard is hidden.
                et_contents.setText(null);
                manager.hideSoftInputFromWindow(et_contents.getWindowToken(), 0);
            } else if (v == ll_empty) {
                // Tapping the placeholder row swaps it for the edit row, focuses the field and
                // forces the keyboard open.
                ll_content.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
                et_contents.requestFocus();
                manager.showSoftInput(et_contents, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    public void et_requestFocus(){
        this.et_contents.requestFocus();
        // Places the caret after the last character.
        Selection.setSelection(et_contents.getText(), et_contents.length());
    }

    /**
     * Setting text fires tv, so an empty or null value also triggers search with an empty string.
     */
    public void setText(String text) {
        et_contents.setText(text);
        Selection.setSelection(et_contents.getText(), et_contents.length());
        if (!StringUtils.isEmpty(text)) {
            iv_close.setVisibility(View.VISIBLE);
        }
    }

    public void setHint(String hidntMsg) {
        this.et_contents.setHint(hidntMsg);
    }

    /**
     * et_content中的内容
     *
     * @return
     */
    public String getText() {
        return et_contents.getText().toString();
    }

    /**
     * Stores rather than adds: a second call replaces the first, and only tv is registered on the
     * field itself.
     */
    public void addTextChangedListener(android.text.TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * The custom watcher takes precedence over the Android one for afterTextChanged only.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        this.myTextWatcher = textWatcher;
    }

    android.text.TextWatcher tv = new android.text.TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Both branches show the edit row and hide the placeholder, so any change, including
            // clearing, leaves the placeholder hidden.
            if (s.length() > 0) {
                iv_close.setVisibility(View.VISIBLE);

                ll_content.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
            } else {
                iv_close.setVisibility(View.GONE);

                ll_content.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);

                // Only an emptied field triggers search, e.g. deleting the last character calls
                // search(""), letting the listener reset its results.
                if(searchListener != null) {
                    searchListener.search(s.toString());
                }
            }

            // Because of the else-if, when both watchers are set the Android watcher's
            // afterTextChanged is skipped, though it still gets the other two callbacks.
            if(myTextWatcher != null){
                myTextWatcher.afterTextChanged(s);
            }else if(textWatcher != null ){
                textWatcher.afterTextChanged(s);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if(textWatcher != null ){
                textWatcher.beforeTextChanged(s, start, count,
                        after);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if(textWatcher != null ){
                textWatcher.onTextChanged(s, start, before,
                        count);
            }
        }
    };

    /**
     * The position must lie between 0 and the current text length, or EditText throws.
     */
    public void setSelection(int length){
        this.et_contents.setSelection(length);
    }

    /**
     * Replaces all filters, including a max-length filter applied from attributes.
     */
    public void setFilters(InputFilter[] filters){
        et_contents.setFilters(filters);
    }

    public void setTextColor(int color){
        et_contents.setTextColor(color);
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addSearchListener(SearchListener searchListener1){
        this.searchListener = searchListener1;
    }

    public interface SearchListener {
        void search(String content);
    }


    /**
     * A narrower alternative to Android's TextWatcher that receives only the after-change
     * callback.
     */
    public interface TextWatcher {

        /**
         * 输入框内容变化后回调
         */
        void afterTextChanged(Editable s);
    }

}
