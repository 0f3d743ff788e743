/*
 * Builds and configures a themed Dialog from an inflated custom_dialog layout, in the style of
 * AlertDialog.Builder. The Builder constructor inflates the layout and looks up its views at once.
 * Most setters only store values, while a few write to views directly. create() then reads the
 * stored values, fills or hides each section (title, edit link, list or custom content, message,
 * three buttons) and wires click handlers that report back with the built dialog. An optional
 * countdown keeps the positive button disabled until a CountDownTimer finishes, and each button
 * click that closes the dialog also cancels that timer.
 */
package brivario.project.rentalhouse.app.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Plain Dialog whose one-argument constructor applies the R.style.CustomDialog theme, which is the
 * constructor Builder.create() calls.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        this(context, R.style.CustomDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds all options until create(). One Builder owns one inflated view tree, and create()
     * stores the built dialog in the dialog field, which the click handlers and dismiss() read.
     */
    public static class Builder {
        private Context context;
        boolean isCanceledOnTouchOutside;
        private CharSequence title;
        private int iconId;
        private CharSequence message;
        /**
         * -1 marks the color as unset; create() applies it only when it differs from -1 and a
         * message is present.
         */
        private int messageColor = -1;
        /**
         * Uses the same -1 sentinel as messageColor; create() calls setGravity only for other
         * values.
         */
        int messageGravity = -1;
        private CharSequence positiveButtonText;
        private CharSequence neutralButtonText;
        private CharSequence negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener neutralButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;

        private DialogInterface.OnClickListener mOnClickListener;
        private DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        private ListAdapter mAdapter;
        // Whether this is checked.
        private boolean[] mCheckedItems;
        private int mCheckedItem;
        private boolean mIsSingleChoice;
        private boolean mIsMultiChoice;
        /**
         * Seconds the positive button stays disabled; 0 or less means no countdown.
         */
        private int countDown;
        /**
         * When false, the negative button runs its listener but leaves the dialog open; defaults
         * to true.
         */
        private boolean mIsDissMiss = true;

        private CharSequence[] mItems;
        private View contentView;
        private View customTitleView;
        private DialogInterface.OnClickListener editClick;
        DialogInterface.OnKeyListener onKeyListener;
        private static final int DEFAULT_MARGIN = 10;

        /**
         * Root of custom_dialog, inflated once per Builder and handed to setContentView in
         * create().
         */
        View view = null;
        LinearLayout titleLayout;
        LinearLayout messageLayout;
        LinearLayout contentLayout;
        LinearLayoutCompat buttonLayout;
        ImageView img_icon;
        TextView tv_title;
        TextView tv_edit;
        TextView tv_message;
        TextView positiveButton;
        TextView neutralButton;
        TextView negativeButton;
        TextView tv_line3;

        /**
         * Null until create(). The click handlers read it only when clicked, so they receive the
         * built dialog.
         */
        CustomDialog dialog = null;
        boolean cancelable=true;
        /**
         * Set only by countDownStart(); null means no countdown was started.
         */
        CountDownTimer timer = null;

        /**
         * Inflating here with a null parent, rather than in create(), lets setTitle(CharSequence),
         * showEdit and the *Enabled methods change views before the dialog exists.
         */
        public Builder(Context context) {
            this.context = context;
            view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            titleLayout = view.findViewById(R.id.titleLayout);
            messageLayout = view.findViewById(R.id.messageLayout);
            contentLayout = view.findViewById(R.id.contentLayout);
            buttonLayout = view.findViewById(R.id.buttonLayout);
            img_icon = view.findViewById(R.id.icon);
            tv_title = view.findViewById(R.id.title);
            tv_edit = view.findViewById(R.id.tv_edit);
            tv_message = view.findViewById(R.id.message);
            positiveButton = view.findViewById(R.id.positiveButton);
            neutralButton = view.findViewById(R.id.neutralButton);
            negativeButton = view.findViewById(R.id.negativeButton);
            tv_line3 = view.findViewById(R.id.tv_line3);
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(int titleId) {
            // Stores plain text only; unlike setTitle(CharSequence) it does not touch tv_title,
            // which create() fills later.
            this.title = context.getText(titleId).toString();
            return this;
        }

        public Builder setTitle(CharSequence title) {
            // toString() drops any spans and throws on a null title; spans survive only through
            // setMessage.
            this.title = title.toString();
            if (tv_title != null) {
                this.tv_title.setText(title);
            }
            return this;
        }

        public Builder showEdit(boolean show, DialogInterface.OnClickListener editClick) {
            // Changes visibility immediately; the click handler that uses editClick is attached in
            // create().
            tv_edit.setVisibility(show ? View.VISIBLE : View.GONE);
            this.editClick = editClick;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            this.customTitleView = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(SpannableString message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        /**
         * For example, 5 makes create() show the positive text with (5) and keep the button
         * disabled for 5000 ms.
         */
        public Builder setCountDown(int second) {
            this.countDown = second;
            return this;
        }

        public Builder setIsDissMiss(boolean isDissMiss) {
            this.mIsDissMiss = isDissMiss;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getText(textId);
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = context.getText(textId);
            this.neutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence neutralButtonText, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getText(textId);
            this.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonListener = listener;
            return this;
        }

        public Builder setView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener keyEventListener) {
            this.onKeyListener = keyEventListener;
            return this;
        }

        /**
         * Items and adapter go to different fields; create() prefers mAdapter when both are set.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener onClickListener) {
            mItems = items;
            mOnClickListener = onClickListener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener onClickListener) {
            mAdapter = adapter;
            mOnClickListener = onClickListener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

        /**
         * The checkedItems array is stored as the caller's own array, so row clicks in create()
         * write the new states into it.
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener) {
            mItems = items;
            mOnCheckboxClickListener = onCheckboxClickListener;
            mCheckedItems = checkedItems;
            mIsMultiChoice = true;
            return this;
        }

        public Builder setPositiveButtonEnabled(boolean enabled) {
            // Acts on the view directly. When a countdown is set, create() disables the button
            // again and the timer's onFinish enables it.
            this.positiveButton.setEnabled(enabled);
            return this;
        }

        public Builder setnNeutralButtonEnabled(boolean enabled) {
            this.neutralButton.setEnabled(enabled);
            return this;
        }

        public Builder setNegativeEnabled(boolean enabled) {
            this.negativeButton.setEnabled(enabled);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Does nothing before create(), since dialog and timer are both still null; afterwards it
         * closes the dialog and stops any countdown.
         */
        public void dismiss() {
            if (dialog != null)
                dialog.dismiss();

            if (timer != null) timer.cancel();
        }

        public CustomDialog create() {
            dialog = new CustomDialog(context);//创建Dialog并设置样式主题
            dialog.setCancelable(cancelable);

            if (onKeyListener != null) {
                dialog.setOnKeyListener(onKeyListener);
            }

            // A custom title view replaces the layout's icon and title children. Otherwise the row
            // is hidden when there is neither an icon (0 means none) nor a title.
            if (customTitleView != null) {
                titleLayout.removeAllViews();
                titleLayout.addView(customTitleView);
            } else if (iconId == 0 && title == null) {
                titleLayout.setVisibility(View.GONE);
            } else {
                if (iconId != 0) {
                    img_icon.setImageResource(iconId);
                } else {
                    img_icon.setVisibility(View.GONE);
                }

                if (title != null) {
                    tv_title.setText(title);
                }
            }

            // Attached even when the edit link is hidden. With no editClick a click does nothing;
            // otherwise it reports which = 0, then closes the dialog and stops the timer.
            tv_edit.setOnClickListener(v -> {
                if (editClick != null) {
                    editClick.onClick(dialog, 0);
                    dialog.dismiss();
                    if (timer != null) timer.cancel();
                }
            });

            ListAdapter adapter = null;
            // Multi-choice is checked first, so it wins if both choice setters were used. In this
            // branch only mItems is used, never mAdapter.
            if (mIsMultiChoice) {
                ListView listView = new ListView(context);
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                if (mItems != null) {
                    adapter = new ArrayAdapter<CharSequence>(context,
                            android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, mItems) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Rows are checked from mCheckedItems as they are drawn. This only
                            // ever sets true, so a false entry never clears a row the ListView
                            // already marks checked.
                            View view = super.getView(position, convertView, parent);
                            if (mCheckedItems != null && mCheckedItems[position]) {
                                listView.setItemChecked(position, true);
                            }
                            return view;
                        }
                    };
                }
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                if (mOnCheckboxClickListener != null || mCheckedItems != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            if (mCheckedItems != null) {
                                // In CHOICE_MODE_MULTIPLE the click has already toggled the row,
                                // so isItemChecked returns the new state that is copied to the
                                // array and passed to the listener.
                                mCheckedItems[position] = listView.isItemChecked(position);
                            }
                            if (mOnCheckboxClickListener != null)
                                mOnCheckboxClickListener.onClick(dialog, position, listView.isItemChecked(position));
                        }
                    });
                }
                contentView = listView;
            } else if (mIsSingleChoice) {
                ListView listView = new ListView(context);
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                if (mAdapter != null) {
                    // A caller adapter takes precedence over mItems; with neither, setAdapter gets
                    // null and the list is empty.
                    adapter = mAdapter;
                } else if (mItems != null) {
                    adapter = new ArrayAdapter<CharSequence>(context,
                            android.R.layout.select_dialog_singlechoice, android.R.id.text1, mItems);
                }
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Pre-checks the index given to setSingleChoiceItems; for example, 2 marks the
                // third row.
                listView.setItemChecked(mCheckedItem, true);
                if (mOnClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            // Reports the picked index, with the built dialog as the first
                            // argument.
                            mOnClickListener.onClick(dialog, position);
                            if (!mIsSingleChoice) {
                                dialog.dismiss();
                                if (timer != null) timer.cancel();
                            }
                        }
                    });
                }
                contentView = listView;
            }

            // contentView is either the list built above or the view from setView; a choice list
            // replaces any setView view.
            if (contentView != null) {
                contentLayout.addView(contentView);
            } else {
                contentLayout.setVisibility(View.GONE);
            }

            if (message != null) {
                tv_message.setText(message);
                if (messageGravity != -1) {
                    tv_message.setGravity(messageGravity);
                }
                if (messageColor != -1) {
                    tv_message.setTextColor(messageColor);
                }
            } else {
                messageLayout.setVisibility(View.GONE);
            }

            if (positiveButtonText != null) {
                // With setCountDown(3) and the text OK, the button starts disabled as OK(3). The
                // timer begins here in create(), not when the dialog is shown.
                if (countDown > 0) {
                    positiveButton.setEnabled(false);
                    positiveButton.setText(positiveButtonText + "(" + countDown + ")");
                    countDownStart();
                } else {
                    positiveButton.setText(positiveButtonText);
                }
                positiveButton.setVisibility(View.VISIBLE);
                // Positive and neutral always close the dialog after their listener, passing
                // BUTTON_POSITIVE or BUTTON_NEUTRAL as which.
                positiveButton.setOnClickListener((view) -> {
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                    }
                    if (timer != null) timer.cancel();
                    dialog.dismiss();
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            if (neutralButtonText != null) {
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText(neutralButtonText);
                neutralButton.setOnClickListener((view) -> {
                    if (neutralButtonListener != null) {
                        neutralButtonListener.onClick(dialog, Dialog.BUTTON_NEUTRAL);
                    }
                    if (timer != null) timer.cancel();
                    dialog.dismiss();
                });
            } else {
                neutralButton.setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonListener != null) {
                            negativeButtonListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        }
                        // The timer is cancelled only when the dialog closes, so the
                        // positive-button countdown keeps running while it stays open.
                        if (mIsDissMiss) {
                            dialog.dismiss();
                            if (timer != null) timer.cancel();
                        }
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            // With no buttons at all, the button bar and tv_line3 are hidden too.
            if (positiveButton.getVisibility() == View.GONE && neutralButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE) {
                buttonLayout.setVisibility(View.GONE);
                tv_line3.setVisibility(View.GONE);
            }

            dialog.setContentView(view);//将布局设置给Dialog
            // Runs after setCancelable, and Android's setCanceledOnTouchOutside(true) also makes
            // the dialog cancelable, overriding setCancelable(false). The field defaults to false.
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

            return dialog;
        }

        private void countDownStart() {
            // Runs countDown * 1000 ms in total, ticking each second. onTick shows whole seconds
            // left, truncated, so 2400 ms remaining shows (2).
            timer = new CountDownTimer(countDown * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    positiveButton.setText(positiveButtonText + "(" + millisUntilFinished / 1000 + ")");
                }

                @Override
                public void onFinish() {
                    // Restores the plain label and re-enables the button, even if
                    // setPositiveButtonEnabled(false) was called before create().
                    positiveButton.setEnabled(true);
                    positiveButton.setText(positiveButtonText);
                }
            };
            timer.start();
        }
    }
}
