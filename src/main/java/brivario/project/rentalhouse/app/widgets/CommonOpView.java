/*
 * Builds a popup of tappable rows, one per MenuItem, inside the ll_menu_container of
 * R.layout.pop_common_operation, on a transparent background. Each row takes its item's id as its
 * view id. That id is what a tap reports to the single OnMenuItemClickListener, and it is how
 * changeMenuData finds the row again later. setMenuData has to create the rows before
 * changeMenuData has anything to update, and every tap closes the popup.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;

/**
 * 这是一个通用的按钮集合弹窗
 */
public class CommonOpView extends BasePopViewCustom {

    private Context mContext;
    private LinearLayoutCompat ll_menu_container;
    private OnMenuItemClickListener menuItemClickListener;

    public CommonOpView(Context context) {
        super(context);
        this.mContext = context;
        initBaseView();
    }

    private void initBaseView() {
        // The content view has to be set before ll_menu_container can be found inside it.
        setContentView(R.layout.pop_common_operation);

        ll_menu_container = (LinearLayoutCompat) findViewById(R.id.ll_menu_container);


        // 设置透明背景
        setBackground(Color.TRANSPARENT);
    }

    /**
     * @param menuItems 设置菜单数据
     */
    public void setMenuData(List<MenuItem> menuItems) {
        ll_menu_container.removeAllViews();
        // The container is emptied first, so a null or empty list leaves the popup with no rows.
        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }
        for (MenuItem item : menuItems) {
            LinearLayout menuItemView = createMenuItemView(item);
            ll_menu_container.addView(menuItemView);
        }
    }

    /**
     * 根据id 更改菜单数据
     *
     * @param menuItem 设置菜单数据
     */
    public void changeMenuData(MenuItem menuItem) {

        if (menuItem == null) {
            return;
        }
        // 1. 获取菜单容器
        View contentView = this.ll_menu_container;
        if (contentView == null) return;

        // 2. 遍历容器中的子菜单项
        LinearLayoutCompat container = (LinearLayoutCompat) contentView;
        int childCount = container.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);

            // 3. 检查是否为菜单项布局
            if (child instanceof LinearLayout) {
                LinearLayout menuItemView = (LinearLayout) child;

                // 4. 使用ID匹配找到目标菜单项
                if (menuItemView.getId() == menuItem.id) {
                    // 5. 获取需要更新的视图组件
                    ImageView iconView = menuItemView.findViewById(R.id.iv_icon);
                    TextView textView = menuItemView.findViewById(R.id.tv_item);

                    // 6. 更新数据
                    Drawable icon = menuItem.getLeftIcon();
                    // A null icon or empty text keeps the row's current icon or text, so this
                    // method cannot clear either one.
                    if (icon != null) {
                        iconView.setBackground(icon);
                    }


                    String text = menuItem.getText();
                    if (text != null && !text.isEmpty()) {
                        textView.setText(text);
                    }


                    // 7. 触发布局更新
                    menuItemView.invalidate();
                    // The search stops at the first row whose id matches, so with duplicate ids
                    // the later rows are left unchanged.
                    break;
                }
            }
        }

    }

    // 创建单个菜单项视图
    private LinearLayout createMenuItemView(MenuItem item) {
        // Inflating with the container as parent but without attaching gives the row that parent's
        // layout params; setMenuData adds it afterwards.
        LinearLayout menuItemView = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.pop_common_operation_item, ll_menu_container, false);

        ImageView ivIcon = menuItemView.findViewById(R.id.iv_icon);
        TextView tvItem = menuItemView.findViewById(R.id.tv_item);

        Drawable icon = item.getLeftIcon();
        if (icon != null) {
            ivIcon.setBackground(icon);
        }


        tvItem.setText(item.getText());
        // The view id doubles as the item id that is reported to the listener and searched for by
        // changeMenuData.
        menuItemView.setId(item.getId());

        menuItemView.setOnClickListener(v -> {
            if (menuItemClickListener != null) {
                menuItemClickListener.onItemClick(v.getId());
            }
            // The popup closes after every tap, whether or not a listener is set.
            dismiss();
        });

        return menuItemView;
    }

    // 设置菜单项点击监听器
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    // 菜单项点击的回调接口
    public interface OnMenuItemClickListener {
        void onItemClick(int itemId);
    }

    // 菜单项数据类
    public static class MenuItem {
        private int id;
        private String text;
        private Drawable leftIcon;

        public MenuItem(int id, String text, Drawable leftIcon) {
            this.id = id;
            this.text = text;
            this.leftIcon = leftIcon;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public Drawable getLeftIcon() {
            return leftIcon;
        }
    }
}
