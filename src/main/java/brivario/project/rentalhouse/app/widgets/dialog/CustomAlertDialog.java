/*
 * Builds a list-style dialog from a title, a sequence of text entries and a cancel button. Builder
 * setters only store choices, either in its own fields or in a Params instance, and nothing is
 * rendered until create(). That method picks a theme, sizes the window to full width and inflates
 * the base layout. It then adds one TextView per entry into its container, with one-pixel
 * separators between them. Each entry keeps its click listener and carries its position as the
 * view tag, so one listener shared by several entries can tell which was tapped.
 */
package brivario.project.rentalhouse.app.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * One rendered entry: label, click listener, text color resource and the index stored as the
     * view tag; position stays 0 when built through the two-argument constructor.
     */
    private static class BottomMenu {
        public View.OnClickListener listener;
        public int colorId = R.color.text_tab_color;
        public int position;
        public String funName;

        public BottomMenu(String funName, View.OnClickListener listener) {
            this.funName = funName;
            this.listener = listener;
        }

        public BottomMenu(String funName, View.OnClickListener listener, int position) {
            this.funName = funName;
            this.listener = listener;
            this.position = position;
        }

        public BottomMenu(MenuItem menu, View.OnClickListener listener, int position) {
            this.funName = menu.value;
            this.listener = listener;
            this.position = position;
            // A MenuItem colorId of 0 means no override, so the default text color resource is
            // kept.
            if (menu.colorId != 0)
                this.colorId = menu.colorId;
        }
    }

    /**
     * Caller-supplied entry for addMenus(List); colorId is a color resource id, with 0 meaning use
     * the default.
     */
    public static class MenuItem {
        public int colorId = 0;
        public String value;
    }

    public static class Builder {
        /**
         * Defaults are a centered window, left-aligned title and entries, cancelable, and the
         * shadowed theme.
         */
        private int gravity = Gravity.CENTER;
        private int titleGravity = Gravity.LEFT;
        private int itemGravity = Gravity.LEFT;
        private boolean canCancel = true;
        private boolean shadow = true;

        private final Params p;

        public Builder(Context context) {
            p = new Params();
            p.context = context;
        }


        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitleGravity(int titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        public Builder setItemGravity(int itemGravity) {
            this.itemGravity = itemGravity;
            return this;
        }

        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        public Builder setShadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        public Builder setTitle(String title) {
            p.menuTitle = title;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            p.cancelListener = listener;
            return this;
        }

        public Builder setCancelText(int resid) {
            // Resolved immediately from the builder's context; a later setCancelText call replaces
            // it.
            p.cancelText = p.context.getString(resid);
            return this;
        }

        public Builder setCancelText(String text) {
            p.cancelText = text;
            return this;
        }

        public Builder addMenu(String fun_name, View.OnClickListener listener) {
            BottomMenu menu = new BottomMenu(fun_name, listener);
            p.menuList.add(menu);
            return this;
        }

        /**
         * Positions restart at 0 on each call, so addMenu("X") followed by addMenus({"A","B"})
         * tags the three entries 0, 0 and 1.
         */
        public Builder addMenus(String[] menus, View.OnClickListener listener) {
            for (int i = 0; i < menus.length; i++) {
                BottomMenu menu = new BottomMenu(menus[i], listener, i);
                p.menuList.add(menu);
            }
            return this;
        }

        public Builder addMenus(List<MenuItem> menus, View.OnClickListener listener) {
            for (int i = 0; i < menus.size(); i++) {
                BottomMenu menu = new BottomMenu(menus.get(i), listener, i);
                p.menuList.add(menu);
            }
            return this;
        }

        public Builder addMenus(int stringArrayId, View.OnClickListener listener) {
            String[] menus = p.context.getResources().getStringArray(stringArrayId);
            addMenus(menus, listener);
            return this;
        }

        public Builder addMenu(int fun_name, View.OnClickListener listener) {
            addMenu(p.context.getString(fun_name), listener);
            return this;
        }

        public CustomAlertDialog create() {
            // The shadow flag only selects between two dialog themes.
            final CustomAlertDialog dialog = new CustomAlertDialog(p.context, shadow ? R.style.Theme_Light_NoTitle_Dialog : R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            Window dialogWindow = dialog.getWindow();
            // Only a bottom-gravity dialog gets the rising animation; other gravities keep the
            // theme's default.
            if (gravity == Gravity.BOTTOM) {
                dialogWindow.setWindowAnimations(R.style.Animation_Bottom_Rising);
            }
            // Zero decor padding plus MATCH_PARENT width lets the window span the full available
            // width, with height following the content.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(gravity);

            LayoutInflater inflater = LayoutInflater.from(p.context);

            View layout = inflater.inflate(R.layout.dialog_alert_custom, null);

            TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
            ViewGroup vg_container = (ViewGroup) layout.findViewById(R.id.lay_container);
            ViewGroup.LayoutParams wrapLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Separator height is 1 pixel, not dp, so it stays one physical pixel on every
            // density.
            final ViewGroup.LayoutParams lineLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            float scale = p.context.getResources().getDisplayMetrics().density;
            // The cast applies before the multiply, so density is rounded to a whole number first:
            // density 2.0 gives (int)2.5 = 2, times 15 = 30 px; density 3.0 gives 45 px.
            int padding = (int) (1.0f * scale + 0.5f) * 15;
            boolean hasTitle = false;
            // A title is added only for a non-empty string; it then takes the top background and
            // is followed by a separator.
            if (!TextUtils.isEmpty(p.menuTitle)) {
                hasTitle = true;
                TextView tv_title = new TextView(p.context);
                tv_title.setLayoutParams(wrapLayoutParams);
                tv_title.setGravity(titleGravity);
                tv_title.setTextColor(p.context.getResources().getColor(
                        R.color.text_group_title_color));
                tv_title.setText(p.menuTitle);
                tv_title.setTextSize(14);
                // Centered text gets vertical padding only; otherwise left padding is applied as
                // well.
                if (titleGravity == Gravity.CENTER)
                    tv_title.setPadding(0, padding, 0, padding);
                else
                    tv_title.setPadding(padding, padding, 0, padding);
                tv_title.setBackgroundResource(R.drawable.common_dialog_selection_selector_top);

                vg_container.addView(tv_title);
                addLine(p.context, lineLayoutParams, vg_container);
            }
            int p_bg = 0;
            for (int i = 0; i < p.menuList.size(); i++) {
                BottomMenu item = p.menuList.get(i);
                TextView fun_item = new TextView(p.context);
                fun_item.setLayoutParams(wrapLayoutParams);
                // Background choice by position: with a title, entries run center, center, ...,
                // bottom; without one, top, center, ..., bottom; a lone entry is bottom under a
                // title or singleton without one. Example: three entries and no title give top,
                // center, bottom.
                if (p.menuList.size() > 1) {
                    if (i == 0)
                        p_bg = hasTitle ? R.drawable.common_dialog_selection_selector_center : R.drawable.common_dialog_selection_selector_top;
                    else if (i == p.menuList.size() - 1)
                        p_bg = R.drawable.common_dialog_selection_selector_bottom;
                    else
                        p_bg = R.drawable.common_dialog_selection_selector_center;
                } else if (p.menuList.size() == 1) {
                    p_bg = hasTitle ? R.drawable.common_dialog_selection_selector_bottom : R.drawable.common_dialog_selection_selector_singleton;
                } else {
                    p_bg = R.drawable.common_dialog_selection_selector_center;
                }
                fun_item.setBackgroundResource(p_bg);
                if (itemGravity == Gravity.CENTER)
                    fun_item.setPadding(0, padding, 0, padding);
                else
                    fun_item.setPadding(padding, padding, 0, padding);
                fun_item.setGravity(itemGravity);
                fun_item.setText(item.funName);
                fun_item.setTextColor(p.context.getResources().getColor(item.colorId));
                fun_item.setTextSize(14);
                fun_item.setOnClickListener(item.listener);
                // The tag is the entry's position, read back by a shared listener to know which
                // entry fired.
                fun_item.setTag(item.position);
                vg_container.addView(fun_item);
                // Separators go between entries only, not after the last one.
                if (i != p.menuList.size() - 1) {
                    addLine(p.context, lineLayoutParams, vg_container);
                }
            }
            // The cancel button is made visible only when text is set; otherwise its visibility
            // stays as defined in the layout.
            if (!TextUtils.isEmpty(p.cancelText)) {
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setText(p.cancelText);
            }
            // A caller's cancel listener replaces the default dismiss, so it has to dismiss the
            // dialog itself if that is wanted.
            if (p.cancelListener != null)
                btn_cancel.setOnClickListener(p.cancelListener);
            else
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            dialog.setContentView(layout);

            // canCancel governs both outside touches and the back key.
            dialog.setCanceledOnTouchOutside(canCancel);
            dialog.setCancelable(canCancel);

            return dialog;
        }
    }

    /**
     * Appends a separator view with the given layout params and the line color.
     */
    private static void addLine(Context context, ViewGroup.LayoutParams params, ViewGroup vg) {
        View view = new View(context);
        view.setLayoutParams(params);

        view.setBackgroundColor(context.getResources().getColor(R.color.LineColor));
        vg.addView(view);
    }

    /**
     * Holds the content gathered by Builder; menuList keeps entries in the order they were added,
     * and create() reads it to build the views.
     */
    public static class Params {
        private Context context;
        private final List<BottomMenu> menuList = new ArrayList<>();
        private String menuTitle;
        private String cancelText;
        private View.OnClickListener cancelListener;
    }
}
