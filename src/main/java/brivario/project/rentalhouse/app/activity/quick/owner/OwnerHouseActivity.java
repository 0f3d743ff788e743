/*
 * Lets the user pick a house, or a room via OwnerRoomActivity, for an owner, filtered by house
 * name. onCreate closes at once unless OwnerAddActivity.ownerHouses and lastOwnerHouses are both
 * non-null. filterTextWatcher strips a forbidden character or calls loadList, which runs
 * OwnerDao.searchOwnerHouse on a worker thread. handler applies only the reply tagged with the
 * latest searchSeq, marks houses found in lastOwnerHouses and refills lists. Tapping a house with
 * freeCount -1 returns it directly; other houses open the room screen with request code 3, and its
 * result is passed back as this activity's result.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerHouseAdapter;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.widgets.SearchView;

/**
 * 业主房产选择
 */
public class OwnerHouseActivity extends BaseActivity {

    private SearchView sh_serach;
    private ListView lv_about_house;
    private LinearLayout ll_loading;
    private TextView tv_empty;
    private Context mContext = this;

    private OwnerHouseAdapter adapter;
    private List<OwnerHouse> lists;
    /**
     * Id of the caller's current house; passed to the adapter and compared against the tapped
     * house when choosing the roomType sent to the room screen.
     */
    private String houseId;

    /**
     * Read with a default of 0; forwarded as 1 only for the caller's own house when it is 1.
     */
    private int roomType;

    private List<OwnerHouse> tempList;
    private int searchSeq;
    private ArrayList<OwnerHouse> ownerHouses;
    private ArrayList<OwnerHouse> lastOwnerHouses;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                // A reply from an older search is dropped so it cannot overwrite a newer result.
                if (msg.arg1 != searchSeq) {
                    return;
                }
                tempList = (List<OwnerHouse>) msg.obj;
                lists.clear();
                if (tempList != null) {
                    // getHouses changes the same objects that are then added to lists, so its
                    // freeCount marks show up in the adapter.
                    getHouses();
                    lists.addAll(tempList);
                }
                // The empty label shows when the reply is null or has no rows.
                tv_empty.setVisibility(tempList != null && tempList.size() > 0 ? View.GONE : View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_house);
        houseId = getIntent().getStringExtra("houseId");
        roomType = getIntent().getIntExtra("roomType", 0);
        // getHouses iterates lastOwnerHouses, so this guard keeps the screen from running without
        // it.
        if (OwnerAddActivity.ownerHouses == null || OwnerAddActivity.lastOwnerHouses == null) {
            finish();
        } else {
            initHead();
            initView();
            loadList("");
        }
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_owner_select_room_title);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        sh_serach = findViewById(R.id.sh_serach);
        lv_about_house = findViewById(R.id.lv_about_house);
        ll_loading = findViewById(R.id.ll_loading);
        tv_empty = findViewById(R.id.tv_empty);
        lists = new ArrayList<>();
        adapter = new OwnerHouseAdapter(this, lists, houseId);
        lv_about_house.setAdapter(adapter);
        sh_serach.setHint("房产名");
        sh_serach.addTextChangedListener(filterTextWatcher);
        lv_about_house.setOnItemClickListener(onItemClickListener);
    }

    private void loadList(final String string) {
        final int seq = ++searchSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<OwnerHouse> result = OwnerDao.searchOwnerHouse(string);
                Message message = handler.obtainMessage(4, seq, 0, result);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * For each loaded house whose id matches any house in lastOwnerHouses, sets freeCount to 1.
     * Example: loaded A and B with lastOwnerHouses holding A gives A freeCount 1 and leaves B
     * untouched, so A can no longer take the -1 branch of onItemClick.
     */
    private void getHouses() {
        ArrayList<Integer> removeItem = new ArrayList<>();
        for (OwnerHouse ownerHouse : tempList) {
            for (OwnerHouse ownerHouseItem : OwnerAddActivity.lastOwnerHouses) {
                if (ownerHouse.getHouseId().equals(ownerHouseItem.getHouseId())) {
                    ownerHouse.setFreeCount(1);
                }
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_head_left) {
                finish();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OwnerHouse ownerHouse = lists.get(position);
            // freeCount -1 returns the house itself with roomType 1; any other value sends the
            // user to room selection.
            if (ownerHouse.getFreeCount() == -1) {
                Intent intent = new Intent();
                intent.putExtra("roomType", 1);
                intent.putExtra("houseId", ownerHouse.getHouseId());
                intent.putExtra("houseName", ownerHouse.getHouseName());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(mContext, OwnerRoomActivity.class);
                intent.putExtra("selectHid", ownerHouse.getHouseId());
                intent.putExtra("houseName", ownerHouse.getHouseName());
                // Example: with houseId "H1" and roomType 1, tapping H1 sends 1 and tapping H2
                // sends 0.
                intent.putExtra("roomType", houseId.equals(ownerHouse.getHouseId())
                        && roomType == 1
                        ? 1 : 0);
                intent.putExtra("houseId", houseId);
                // Request code 3 is the code onActivityResult checks before forwarding the room
                // screen's reply.
                startActivityForResult(intent, 3);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 3) {
            Intent intent = new Intent();
            // roomType falls back to this screen's own value if the room screen sent none; the
            // house id comes back under the key "selectHid".
            intent.putExtra("roomType", data.getIntExtra("roomType", roomType));
            intent.putExtra("houseId", data.getStringExtra("selectHid"));
            intent.putExtra("houseName", data.getStringExtra("houseName"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Used as a plain character set through indexOf, not as a regular expression, so the
        // brackets themselves also count as forbidden characters.
        String regEx = "[/\\:*&@%()?<>|\"'\n\t]";

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            int len = text.length();
            if (len > 0) {
                char charAt = 'a';
                boolean mayBeInvalid = false;
                // Stops at the first forbidden character; charAt keeps that character for the
                // branch below.
                for (int i = 0; i < len; i++) {
                    charAt = text.charAt(i);
                    int rst = regEx.indexOf(charAt);
                    if (rst >= 0) {
                        mayBeInvalid = true;
                        break;
                    }
                }
                if (!mayBeInvalid) {
                    loadList(s.toString());
                } else {
                    // All occurrences of that one character are removed and the cursor goes to
                    // where it first appeared; this branch starts no search. Example: "a*b*c"
                    // becomes "abc" with the cursor at 1.
                    int index = text.indexOf(charAt);
                    String stringTemp = text.replace(String.valueOf(charAt), "");
                    sh_serach.setText(stringTemp);
                    sh_serach.setSelection(index);
                }
            } else {
                // Clearing the field reloads the full list with an empty query, as on create.
                loadList(s.toString());
            }
        }
    };
}
