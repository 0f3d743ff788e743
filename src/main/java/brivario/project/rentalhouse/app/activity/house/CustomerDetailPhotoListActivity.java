/*
 * Shows a customer's pictures in a read-only grid, using the list the caller passes in the intent.
 * Tapping a cell opens the full-size image viewer at that position. The add and delete bars stay
 * hidden, and each click sent to the shared click listener closes the screen.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.CustomerPhotoAdapter;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;

public class CustomerDetailPhotoListActivity extends BaseActivity {

    GridView listView;
    LinearLayout ll_add;
    EmptyStatusView esv_empty;
    RelativeLayout ll_delete;
    TextView tv_empty_add;
    TextView tv_checkNum;
    TextView tv_delete;

    String customerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);
        initHead();
        listView = findViewById(R.id.gv_photo_list);
        ll_add = findViewById(R.id.ll_add);
        esv_empty = findViewById(R.id.esv_empty);
        ll_delete = findViewById(R.id.ll_delete);
        tv_empty_add = findViewById(R.id.tv_empty_add);
        tv_checkNum = findViewById(R.id.tv_checkNum);
        tv_delete = findViewById(R.id.tv_delete);

        // The list comes from the launching intent's "pictureList" extra. The same reference feeds
        // the adapter and is later sent to the viewer, so both show the same order of pictures.
        pictureList = (List<Picture>) getIntent().getSerializableExtra("pictureList");

        ll_add.setVisibility(View.GONE);
        // Whenever the adapter reports no items, the grid shows the empty-status view in its
        // place.
        listView.setEmptyView(esv_empty);
        adapter = new CustomerPhotoAdapter(this, pictureList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        ll_add.setOnClickListener(onClickListener);
        tv_empty_add.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
        // The delete bar is hidden after the listeners are attached, so its delete button exists
        // but cannot be reached on this screen.
        ll_delete.setVisibility(View.GONE);
    }

    /**
     * These fields start as null when the activity is constructed and are only assigned in
     * onCreate. Any code that reads them before onCreate sees null.
     */
    List<Picture> pictureList = null;
    CustomerPhotoAdapter adapter = null;

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.head_title_photo);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    boolean deleteModel = false;
    /**
     * The header buttons, the add bar, the empty-state add link and the delete button all share
     * this listener, which closes the screen whichever view was tapped.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long idl) {
            // The viewer receives "select" set to 2, the tapped position and the whole list. For
            // example, tapping the third cell sends position 2 with every picture.
            Bundle b = new Bundle();
            b.putInt("select", 2);
            b.putInt("position", position);
            b.putSerializable("images", (Serializable) pictureList);

            Intent intent = new Intent(CustomerDetailPhotoListActivity.this, ViewBigImageActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        }

    };

}
