/*
 * Shows the repeat types held in RemindAddActivity.repeats as a list, with the current one marked,
 * and returns the tapped index as the "selectIdx" extra. onCreate reads that index (default 0)
 * before initHead, because initHead builds the adapter with it. Tapping any row finishes at once
 * with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.RemindRepeatSelectAdapter;

/**
 * @ClassName: RemindRepeatSelectActivity
 * @Description: 重复类型选择类
 */
public class RemindRepeatSelectActivity extends BaseActivity {
	// 列表控件
    ListView lv_list;
    // 重复类型选择适配器
	RemindRepeatSelectAdapter adapter = null;
	/**
	 * Position of the current repeat type in RemindAddActivity.repeats, as given by the caller.
	 */
	int selectIdx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_repeat_select);
		selectIdx = getIntent().getIntExtra("selectIdx", 0);
		// 加载顶部
		initHead();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_left.setText(R.string.head_title_shortcut);
		tv_head_left.setVisibility(View.GONE);
		tv_head_middle.setText(R.string.text_notice_remind_repeat_type);
        btn_head_right.setVisibility(View.GONE);
        btn_head_right.setText(R.string.head_title_finish);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
        
        // The list is set up here rather than in onCreate, so it relies on selectIdx having been
        // read before initHead is called.
        lv_list = (ListView) findViewById(R.id.list_customer);
	    lv_list.setOnItemClickListener(onItemClickListener);
	    adapter = new RemindRepeatSelectAdapter(RemindRepeatSelectActivity.this, RemindAddActivity.repeats, selectIdx);
	    lv_list.setAdapter(adapter);
	}
	
	
	/**
	 * 列表点击事件监听器
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position is an index into RemindAddActivity.repeats, which is what the
			// caller receives.
			adapter.setSelectIdx(position);
			Intent intent = new Intent();
			intent.putExtra("selectIdx", position);
			setResult(RESULT_OK, intent);
			finish();
		}
    };
    
    View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_head_left:
					finish();
					break;
				// This returns the index received on entry, not a tapped one; the button is hidden
				// in initHead.
				case R.id.btn_head_right:
					Intent intent = new Intent();
					intent.putExtra("selectIdx", selectIdx);
					setResult(RESULT_OK, intent);
					finish();
					break;
			}
		}
	};
}
