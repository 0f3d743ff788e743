/*
 * Lists the stored fee templates so the user can pick one and return it to the caller, or hide
 * one. A worker thread reads FeeTemplateDao into tempList and posts message 4. The handler then
 * sorts that list, copies it into the adapter's list and marks any template whose name equals the
 * itemName extra. Hiding a template calls FeeTemplateApi, records the hide locally on success and
 * posts message 3, which reloads the list the same way.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.FeeTempAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.FeeTemplateApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.SwipeListView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class SelectFeeTempListActivity extends BaseActivity {
	private SwipeListView lv_feeTemps;
	private FeeTempAdapter adapter = null;
	private List<FeeTemplate> tempList;
	private List<FeeTemplate> feeTemplates;
	private EmptyStatusView esv_empty;
	private Context mContext = this;

	/**
	 * Name of the caller's current item; templates with exactly this name are shown as checked.
	 */
	private String itemName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_feetemp_list);
		itemName = getIntent().getStringExtra("itemName");
		initHead();
		initView();
		loadList();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText(R.string.head_select_feetemp);
		ll_head_left.setOnClickListener(onClickListener);
		btn_head_right.setVisibility(View.GONE);
	}


	void initView() {
		lv_feeTemps = (SwipeListView) findViewById(R.id.lv_feeTemps);
		esv_empty = (EmptyStatusView) findViewById(R.id.esv_empty);
		// The adapter keeps this list, so reloads refill it in place instead of replacing it.
		feeTemplates = new ArrayList<>();
		adapter = new FeeTempAdapter(this, feeTemplates, R.layout.item_feetemp);
		adapter.setItemViewClick(itemViewClick);
		lv_feeTemps.setAdapter(adapter);

		lv_feeTemps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FeeTemplate ft = feeTemplates.get(position);
				// The chosen template is returned checked in the "feeTemplate" extra with
				// RESULT_OK.
				ft.checked = true;
				Intent intent = new Intent();
				intent.putExtra("feeTemplate", ft);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	void loadList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				tempList = FeeTemplateDao.getListByName();
				// No server call is made here, so a SUCCESS response is built locally so the
				// handler takes its display branch.
				Message msg = handler.obtainMessage(4);
				AppApi.AppApiResponse response = new AppApi.AppApiResponse("SUCCESS", null);
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			if ("SUCCESS".equals(response.resultCode)) {
				switch (msg.what) {
					// A successful hide reloads the list from the DAO.
					case 3:
						loadList();
						break;
					case 4:
						// Clearing first keeps a reload from adding the templates twice.
						feeTemplates.clear();
						if (tempList != null && tempList.size() > 0) {
							FeeUtils.feeListSort(tempList);
							feeTemplates.addAll(tempList);
							if (!StringUtils.isEmpty(itemName)) {
								for (FeeTemplate tpl : feeTemplates) {
									// Names are compared exactly, and every match is checked, not
									// only the first.
									if (tpl.getFeeTempName().equals(itemName)) {
										tpl.checked = true;
									}
								}
							}
							esv_empty.setVisibility(View.GONE);
							lv_feeTemps.setVisibility(View.VISIBLE);
						} else {
							esv_empty.setVisibility(View.VISIBLE);
							lv_feeTemps.setVisibility(View.GONE);
						}
						// The adapter is notified in both branches, so an empty reload also clears
						// old rows from the list.
						adapter.notifyDataSetChanged();
						break;
				}
			} else {
				handleError(response);
			}
		}
	};

	void delete(FeeTemplate ft) {
		showProcessDialog(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse response4Delete = FeeTemplateApi.hideFeeTemp(ft);

				if ("SUCCESS".equals(response4Delete.resultCode)) {
					// The hide record stores the FeeTempHideId from the response content together
					// with the template name, and is written only after the server reports
					// SUCCESS. A write failure turns the reply into a DbException error.
					if (!FeeTemplateDao.saveHideFeeTempLate(AppUtils.getIdByJson(response4Delete.content
							, "FeeTempHideId"), ft.getFeeTempName())) {
						response4Delete.resultCode = "DbException";
					}
				}
				Message msg = handler.obtainMessage(3);
				msg.obj = response4Delete;
				handler.sendMessage(msg);
			}
		}).start();
	}

	FeeTempAdapter.ItemViewClick itemViewClick = new FeeTempAdapter.ItemViewClick() {
		@Override
		public void viweOnclick(View view, final int position) {
			final FeeTemplate ft = feeTemplates.get(position);
			switch (view.getId()) {
				case R.id.btn_del:
					// Only the button labelled dlg_delete_left calls delete(ft); the
					// dlg_delete_right button is given no listener.
					new CustomDialog.Builder(SelectFeeTempListActivity.this)
							.setTitle(R.string.dlg_title_cancel)
							.setMessage(
									String.format(
											getString(R.string.text_bill_templet_hide_hint),
											ft.getFeeTempName()))
							.setNegativeButton(R.string.dlg_delete_right, null)
							.setPositiveButton(R.string.dlg_delete_left,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											delete(ft);
										}
									}).create().show();
					break;
			}

		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_head_left:
					// Leaving by the back header sets no result, so the caller gets the default
					// RESULT_CANCELED with no data.
					finish();
					break;
				default:
					break;
			}
		}
	};
}
