/*
 * Lets the user edit the list of custom public items for rooms. Rows are built from the local
 * database; each row has a name field and a slide-out delete control, and the header save button
 * collects the names and uploads them. Loading and saving run on worker threads and post an
 * AppApiResponse to the handler, where the what code picks the action: 4 fills the rows from list,
 * and 2 closes the screen with RESULT_OK. Only one row is slid open at a time: sideLayout and
 * sideTextViwe hold that row, and two flags block new slides while one is running.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomPublicItemApi;
import brivario.project.rentalhouse.app.dao.RoomPublicItemDao;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class RoomPublicItemManageActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout ll_content;
    List<RoomPublicItem> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_pub_itme_manage);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.text_me_set);
        btn_head_right.setText(R.string.head_title_save);
        tv_head_middle.setText(R.string.text_custom_item);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    private void initView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        View rl_content = findViewById(R.id.sl_content);
        // Touching the scroll area while a row is slid open (its x is non-zero) closes that row
        // and consumes the touch. The first tap outside only resets the delete button.
        rl_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sideLayout != null && sideLayout.getX() != 0) {
                    resetSideDel();
                    return true;
                }
                return false;
            }
        });
        loadList();
    }

    @Override
    public void onClick(View v) {
        if (v == ll_head_left) {
            finish();
        } else if (v == btn_head_right) {
            update();
        }
    }

    void loadList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the list on a worker thread, and the handler thread reads it later. A
                // made-up SUCCESS response lets the handler's common path draw the rows.
                list=RoomPublicItemDao.getList();
                Message m = handler.obtainMessage(4);
                AppApi.AppApiResponse response=new AppApi.AppApiResponse("SUCCESS", null);
                m.obj = response;
                handler.sendMessage(m);
            }
        }).start();
    }

    void update() {
        // 上传数据
        final List<RoomPublicItem> items = getItemsFromLayout();
        // null means some row had an empty name. The toast and focus are already done, so nothing
        // is uploaded.
        if (items == null) {
            return;
        }

        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server is updated first, and the local table only after server SUCCESS. A
                // failed local write turns the result into DbException, so the user sees an error
                // and the screen stays open.
                AppApi.AppApiResponse response = RoomPublicItemApi.updateItem(items);
                if ("SUCCESS".equals(response.resultCode)) {
                    boolean result=RoomPublicItemDao.update(items);
                    if (!result) {
                        response.resultCode = "DbException";
                    }
                }
                Message m = handler.obtainMessage(2);
                m.obj = response;
                handler.sendMessage(m);
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Called for both messages, even though loadList shows no dialog before what 4.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        // A null list from the DAO shows no rows.
                        if (list != null) {
                            for (RoomPublicItem item : list) {
                                addRowItem(item);
                            }
                        }
                        break;
                    case 2:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    boolean isshowdelanim = false;
    boolean ishideanim = false;
    LinearLayout sideLayout = null;
    TextView sideTextViwe = null;

    void resetSideDel() {
        // Returns while either slide is running, so a tap during the 400 ms animation does not
        // start a competing one.
        if (isshowdelanim || ishideanim) {
            return;
        }
        ishideanim = true;
        // Slides the open row and its delete label right by the label width, back to their closed
        // place.
        TranslateAnimation ta = new TranslateAnimation(0, sideTextViwe.getWidth(), 0, 0);
        ta.setDuration(400);
        sideLayout.startAnimation(ta);
        sideTextViwe.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The delete label's click may have cleared sideLayout before the animation ends;
                // if so, only the flag is reset.
                if (null == sideLayout) {
                    ishideanim = false;
                    return;
                }
                sideLayout.clearAnimation();
                // TranslateAnimation moves only the drawing, so the views are laid out at their
                // closed positions by hand. Clearing the two references then marks that no row is
                // open.
                sideLayout.layout(0, 0, sideLayout.getWidth(), sideLayout.getHeight());
                sideTextViwe.clearAnimation();
                sideTextViwe.layout(sideLayout.getWidth(), 0, sideLayout.getWidth() + sideTextViwe.getWidth(), sideTextViwe.getHeight());

                sideLayout = null;
                sideTextViwe = null;
                ishideanim = false;
            }
        });
    }

    void addRowItem(RoomPublicItem item) {
        if (item == null) {
            return;
        }
        View rowView = LayoutInflater.from(this).inflate(R.layout.item_house_room_public_item1, null);
        ImageView iv_item_delete = (ImageView) rowView.findViewById(R.id.iv_item_delete);
        final TextView tv_delete_releay = (TextView) rowView.findViewById(R.id.tv_delete_releay);
        final EditText et_name = (EditText) rowView.findViewById(R.id.et_name);
        iv_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while another row is open closes that row instead of opening this one.
                if (sideLayout != null) {
                    resetSideDel();
                    return;
                }

                isshowdelanim = true;
                final LinearLayout parent = (LinearLayout) v.getParent();
                sideLayout = parent;
                // The delete label is found in the row's outer layout, one level above the icon's
                // parent. The slide distance is its width, so a 120 px label shifts the content
                // left by 120 px.
                final TextView deleteView = (TextView) ((LinearLayout) parent.getParent()).findViewById(R.id.tv_delete_releay);
                sideTextViwe = deleteView;
                final int width = deleteView.getWidth();
                TranslateAnimation ta = new TranslateAnimation(0, -width, 0, 0);
                ta.setDuration(400);
                ta.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        parent.clearAnimation();
                        // Sets the final layout by hand: the content moves left by width and the
                        // label fills the freed right strip. For example, a row width of 720 and a
                        // label of 120 puts the label at 600 to 720.
                        parent.layout(-width, 0, parent.getWidth() - width, parent.getHeight());
                        deleteView.clearAnimation();
                        deleteView.layout(parent.getWidth() - width, 0, parent.getWidth(),
                                deleteView.getHeight());
                        isshowdelanim = false;
                    }
                });
                parent.startAnimation(ta);
                deleteView.startAnimation(ta);
            }
        });
        tv_delete_releay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the whole row, two levels up. It also forgets the open-row references so
                // the next delete icon can open.
                LinearLayout parent = (LinearLayout) v.getParent().getParent();
                sideLayout = null;
                sideTextViwe = null;
                ll_content.removeView(parent);
            }
        });
        et_name.setText(item.getItemName());
        ll_content.addView(rowView);
    }

    /**
     * Builds new RoomPublicItem objects, in screen order, from each row's trimmed text. A blank
     * name stops the loop at that row, focuses it and returns null. An empty layout gives an empty
     * list, and update still sends it.
     */
    List<RoomPublicItem> getItemsFromLayout() {
        int count = ll_content.getChildCount();
        HashSet<String> set = new HashSet<String>();
        List<RoomPublicItem> list = new ArrayList<RoomPublicItem>();
        for (int i = 0; i < count; i++) {
            LinearLayout row = (LinearLayout) ll_content.getChildAt(i);
            EditText et_name = (EditText) row.findViewById(R.id.et_name);
            RoomPublicItem item = new RoomPublicItem();
            item.setItemName(et_name.getText().toString().trim());
            list.add(item);

            if (StringUtils.isEmpty(item.getItemName().trim())) {
                Tools.Toast_S(getString(R.string.text_custom_item_name_not_null_hint));
                et_name.requestFocus();
                return null;
            }
            set.add(item.getItemName());
        }
        return list;
    }

}
