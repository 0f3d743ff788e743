/*
 * Edits the bill template, which is four sections of cost-item names (types 1 to 4). The items are
 * loaded from the local DB on a worker thread, each row can be added, slid open to reveal a delete
 * label and removed, and on save the names are validated and sent to the server and then stored
 * locally. Both worker threads post their results to one main-thread Handler: message 4 builds the
 * rows after loading, and message 2 closes the screen after saving. The fields sideLayout and
 * sideTextViwe hold the single row that is slid open, and two flags keep its open and close
 * animations from overlapping.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillCostItemApi;
import brivario.project.rentalhouse.app.dao.BillCostItemDao;
import brivario.project.rentalhouse.app.entity.BillCostItem;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class SystemBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One container per item type, 1 to 4 in this order, matched to types by getLinearLayout.
     */
    LinearLayout ll_fixedcost, ll_notfixedcost, ll_deratedcost, ll_resource;
    /**
     * Each add button appends an empty row to its matching container.
     */
    LinearLayout ll_add_fixedcost, ll_add_notfixedcost, ll_add_deratedcost, ll_add_resource;
    /**
     * Assigned by loadList on a worker thread and read only when the handler receives message 4.
     */
    List<BillCostItem> list;
    /**
     * Runs on the main thread, so the rows are only built here. Every message closes the progress
     * dialog first, and any result code other than SUCCESS goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 2:
                        // After a successful save, clicking the header back button hides the
                        // keyboard and finishes the activity.
                        ll_head_left.performClick();
                        break;
                    case 4:
                        if (list != null) {
                            for (BillCostItem item : list) {
                                // Each loaded item goes into the section for its type; for an
                                // unknown type getLinearLayout returns null and addRowCostItem
                                // adds nothing.
                                addRowCostItem(item, getLinearLayout(item.getItemType()), item.getItemType());
                            }
                        }
                        break;
                }
            } else {
                handleError(result);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_set_bill);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.text_me_set);
        btn_head_right.setText(R.string.head_title_save);
        tv_head_middle.setText(R.string.text_bill_templet);

        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    private void initView() {
        ll_fixedcost = findViewById(R.id.ll_fixedcost);
        ll_notfixedcost = findViewById(R.id.ll_notfixedcost);
        ll_deratedcost = findViewById(R.id.ll_deratedcost);
        ll_resource = findViewById(R.id.ll_resource);
        ll_add_fixedcost = findViewById(R.id.ll_add_fixedcost);
        ll_add_notfixedcost = findViewById(R.id.ll_add_notfixedcost);
        ll_add_deratedcost = findViewById(R.id.ll_add_deratedcost);
        ll_add_resource = findViewById(R.id.ll_add_resource);
        ll_add_fixedcost.setOnClickListener(this);
        ll_add_notfixedcost.setOnClickListener(this);
        ll_add_deratedcost.setOnClickListener(this);
        ll_add_resource.setOnClickListener(this);

        // While a row is slid open (its x is not 0), a touch on the content closes that row and
        // consumes the event.
        findViewById(R.id.sl_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sideLayout != null && sideLayout.getX() != 0) {
                    resetSideDel();
                    return true;
                }
                return false;
            }
        });

        // Called last so the containers are already found when the rows are built.
        loadList();
    }

    @Override
    public void onClick(View v) {
        if (v == ll_head_left) {
            // Hides the soft keyboard first when a view has focus, so it does not stay up after
            // the activity finishes.
            if (getCurrentFocus() != null) {
                InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
        } else if (v == btn_head_right) {
            update();
        } else if (v == ll_add_fixedcost) {
            // A null item gives a blank name; the number selects the hint and is the type that
            // getCostItems assigns to this container.
            addRowCostItem(null, ll_fixedcost, 1);
        } else if (v == ll_add_notfixedcost) {
            addRowCostItem(null, ll_notfixedcost, 2);
        } else if (v == ll_add_deratedcost) {
            addRowCostItem(null, ll_deratedcost, 3);
        } else if (v == ll_add_resource) {
            addRowCostItem(null, ll_resource, 4);
        }
    }

    /**
     * Queries BillCostItemDao with type 0 off the main thread, then posts message 4 with a made-up
     * SUCCESS response so that the handler's common success path builds the rows.
     */
    void loadList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                list = BillCostItemDao.getListByType(0);
                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            }
        }).start();
    }

    void update() {
        // getCostItems returns null after showing a toast on a validation failure, so no dialog is
        // shown and nothing is sent.
        final List<BillCostItem> coustItems = getCostItems();
        if (coustItems == null)
            return;
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server is updated first and the local DB only after the server reports
                // SUCCESS; a failed DB write turns the result into DbException, so the handler
                // reports an error instead of finishing.
                AppApi.AppApiResponse result = BillCostItemApi.update(coustItems);
                if ("SUCCESS".equals(result.resultCode)) {
                    if (!BillCostItemDao.update(coustItems))
                        result.resultCode = "DbException";
                }
                Message msg = handler.obtainMessage(2);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Maps an item type to its container; any other value gives null.
     */
    LinearLayout getLinearLayout(int itemtype) {
        switch (itemtype) {
            case 1:
                return ll_fixedcost;
            case 2:
                return ll_notfixedcost;
            case 3:
                return ll_deratedcost;
            case 4:
                return ll_resource;
        }
        return null;
    }

    /**
     * isshowdelanim is true while a row slides open and ishideanim while it slides closed;
     * resetSideDel does nothing while either is set.
     */
    boolean isshowdelanim = false;
    boolean ishideanim = false;
    /**
     * The content layout and the delete label of the row that is slid open; both are null when no
     * row is open.
     */
    LinearLayout sideLayout = null;
    TextView sideTextViwe = null;

    /**
     * Slides the open row back right by the label's width over 400 ms. When it ends, the animation
     * is cleared and both views are laid out again at their final place, because
     * TranslateAnimation moves only the drawing. Example: a 720 px row with a 120 px label is laid
     * out at 0..720 and the label at 720..840.
     */
    void resetSideDel() {
        if (isshowdelanim || ishideanim)
            return;
        TranslateAnimation qa = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, sideTextViwe.getWidth(),
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        qa.setDuration(400);
        sideLayout.startAnimation(qa);
        sideTextViwe.startAnimation(qa);
        qa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ishideanim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The delete label's click can clear sideLayout while this animation runs, and
                // then only the flag is reset.
                if (sideLayout == null) {
                    ishideanim = false;
                    return;
                }
                sideLayout.clearAnimation();
                int l = sideLayout.getWidth();
                int r = sideLayout.getHeight();
                sideLayout.layout(0, 0, l, r);

                sideTextViwe.clearAnimation();
                int l2 = sideLayout.getWidth();
                int r2 = l2 + sideTextViwe.getWidth();
                int b2 = sideTextViwe.getHeight();
                sideTextViwe.layout(l2, 0, r2, b2);

                sideLayout = null;
                sideTextViwe = null;
                ishideanim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Inflates one row, sets the hint for its type, wires the slide and delete handlers, fills the
     * name from item (blank if null) and appends it. Returns early for a null container.
     */
    void addRowCostItem(BillCostItem item, final LinearLayout ll_costItems, final int itemtype) {
        if (ll_costItems == null)
            return;
        View v = LayoutInflater.from(this).inflate(R.layout.item_me_set_bill_cost, null);
        final ImageView iv_item_delete = (ImageView) v.findViewById(R.id.iv_item_delete);
        final TextView tv_delete_releay = (TextView) v.findViewById(R.id.tv_delete_releay);
        final EditText tv_item_key = (EditText) v.findViewById(R.id.tv_item_key);
        // 添加不同的提示
        if (itemtype == 1) {
            tv_item_key.setHint("例如:车位费");
        } else if (itemtype == 2) {
            tv_item_key.setHint("例如:电费");
        } else if (itemtype == 3) {
            tv_item_key.setHint("例如:维修费");
        } else if (itemtype == 4) {
            tv_item_key.setHint("例如:电表读数");
        }

        iv_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewref) {

                // While any row is open, a tap on any delete icon only closes that row.
                if (sideLayout != null && sideLayout.getX() != 0) {
                    resetSideDel();
                    return;
                }

                // The icon's parent is the sliding content, and that layout's parent holds the
                // delete label; both are recorded as the open row.
                final LinearLayout parent = (LinearLayout) viewref.getParent();
                sideLayout = parent;
                final TextView sideView = (TextView) ((LinearLayout) parent.getParent()).findViewById(R.id.tv_delete_releay);
                sideTextViwe = sideView;
                final int width = sideView.getWidth();

                // Slides left by the label's width. Example: a width of 120 on a 720 px row ends
                // with the row laid out at -120..600 and the label at 600..720, so the label shows
                // at the right edge.
                TranslateAnimation qa = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, -width,
                        Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                qa.setDuration(400);
                qa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isshowdelanim = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        parent.clearAnimation();
                        int r = parent.getWidth() - width;
                        int b = parent.getHeight();
                        parent.layout(-width, 0, r, b);

                        sideView.clearAnimation();
                        int l2 = r;
                        int r2 = l2 + width;
                        int b2 = sideView.getHeight();
                        sideView.layout(l2, 0, r2, b2);
                        isshowdelanim = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                parent.startAnimation(qa);
                sideView.startAnimation(qa);
            }
        });

        tv_delete_releay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label's grandparent is the whole row. The open-row fields are cleared before
                // removal so that resetSideDel never acts on a removed row.
                LinearLayout parent = (LinearLayout) view.getParent().getParent();
                sideLayout = null;
                sideTextViwe = null;
                ll_costItems.removeView(parent);
            }
        });

        EditText et_item_key = (EditText) v.findViewById(R.id.tv_item_key);
        // Uses the same field as tv_item_key.
        et_item_key.setText(item == null ? "" : item.getItemName());
        ll_costItems.addView(v);
    }

    /**
     * Builds one BillCostItem per row, with a new random UUID, the given type, the trimmed name
     * and the current time as order number. At the first empty name, or a name repeated within
     * this section, it shows a toast, focuses that field and returns null. An empty container
     * gives an empty list.
     */
    List<BillCostItem> getCostItemsFromLayout(LinearLayout lay_items, int itemtype) {
        int c = lay_items.getChildCount();
        Set<String> itemNames = new HashSet<>();
        List<BillCostItem> items = new ArrayList<>();
        for (int i = 0; i < c; i++) {
            LinearLayout ll = (LinearLayout) lay_items.getChildAt(i);
            EditText et_item_key = (EditText) ll.findViewById(R.id.tv_item_key);
            BillCostItem costItem = new BillCostItem();
            costItem.setId(UUID.randomUUID().toString());
            costItem.setItemType(itemtype);
            costItem.setItemName(et_item_key.getText().toString().trim());
            costItem.setOrderNum(System.currentTimeMillis());
            items.add(costItem);
            if (StringUtils.isEmpty(costItem.getItemName())) {
                Tools.Toast_S("添加项名称不能为空！");
                et_item_key.requestFocus();
                return null;
            } else if (itemNames.contains(costItem.getItemName())) {
                Tools.Toast_S("添加项名称不能重复！");
                et_item_key.requestFocus();
                return null;
            } else {
                itemNames.add(costItem.getItemName());
            }
        }
        return items;
    }


    /**
     * Joins the sections in type order 1 to 4. A null from any section aborts the whole result, so
     * a save either sends every item or none.
     */
    List<BillCostItem> getCostItems() {
        List<BillCostItem> listItems = new ArrayList<>();
        List<BillCostItem> items = getCostItemsFromLayout(ll_fixedcost, 1);
        if (items == null)
            return null;
        listItems.addAll(items);
        items = getCostItemsFromLayout(ll_notfixedcost, 2);
        if (items == null)
            return null;
        listItems.addAll(items);
        items = getCostItemsFromLayout(ll_deratedcost, 3);
        if (items == null)
            return null;
        listItems.addAll(items);
        items = getCostItemsFromLayout(ll_resource, 4);
        if (items == null)
            return null;
        listItems.addAll(items);
        return listItems;
    }
}
