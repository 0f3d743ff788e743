/*
 * Shows the stored payment methods (ReceiptPath) as rows and lets the user add, rename or delete
 * them. Rows are loaded from ReceiptPathDao on a worker thread and built on the UI thread. Each
 * row is tagged with its ReceiptPath and kept in the same order as receiptPaths. Every change is
 * sent to ReceiptPathApi on a worker thread and mirrored to the DAO only when the server answers
 * SUCCESS. The result is then posted to the handler as message 1 (add), 2 (update) or 3 (delete).
 * The receiptPath field holds the item being worked on: row clicks and the add button set it
 * before a dialog opens, and the worker and handler then read it.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReceiptPathApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.ReceiptPath;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.CleanEditTextView;

@ContentView(R.layout.activity_receipt_paths)
public class ReceiptPathsActivity extends BaseFragmentActivity {
	@ViewInject(R.id.sl_content)
	public NestedScrollView cl_content;
	@ViewInject(R.id.ll_paths)
	public LinearLayoutCompat ll_paths;

	private List<ReceiptPath> receiptPaths; //所有的付款方式
	private View currPathView = null;
	private ReceiptPath receiptPath;
	private Context mContext;

	/**
	 * Runs on the UI thread with replies posted by addOrUpdateItem and showDialogDel, where
	 * msg.obj always carries an AppApiResponse. The progress dialog is closed before either branch
	 * runs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			if ("SUCCESS".equals(response.resultCode)) {
				switch (msg.what) {
					case 1:
						// Adds the new path to receiptPaths and appends a row view for it.
						receiptPaths.add(receiptPath);
						addSinglePath(receiptPath);
						break;
					case 2:
						updatePath();
						break;
					case 3:
						delPath();
				}
			} else {
				// A failed rename has already written the new name into receiptPath in the dialog,
				// so the old name is copied back from the row's label, which still shows it.
				if (msg.what == 2) {
					View pathView = ll_paths.findViewWithTag(receiptPath);
					if (pathView != null) {
						TextView textView = pathView.findViewById(R.id.tv_path_name);
						receiptPath.setReceiptPathName(textView.getText().toString());
					}
				}
				handleError(response);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		mContext = this;
		initHead();
		initView();
		loadPaths();

	}

	@Override
	public void initHead() {
		super.initHead();
		btn_head_right.setText(R.string.head_title_finish);
		tv_head_middle.setText("支付方式");
	}

	private void initView() {
		this.findViewById(R.id.cl_content).setOnTouchListener((view, motionEvent) -> {
			AnimatorUtils.resetSideDel();
			return false;
		});
		this.findViewById(R.id.sl_content).setOnTouchListener((view, motionEvent) -> {
			AnimatorUtils.resetSideDel();
			return false;
		});
	}

	private void loadPaths() {
		new Thread(() -> {
			// The DAO query runs off the UI thread, and the row views are then built back on the
			// UI thread.
			receiptPaths = ReceiptPathDao.getAllPaths();
			runOnUiThread(this::addAllPath);
		}).start();
	}

	private void addAllPath() {
		// Clearing first keeps the rows one-to-one with receiptPaths, which updatePath relies on.
		ll_paths.removeAllViews();
		if (receiptPaths.size() > 0) {
			for (ReceiptPath path : receiptPaths) {
				addSinglePath(path);
			}
		}
	}


	private void addSinglePath(ReceiptPath path) {
		View pathItem = LayoutInflater.from(this).inflate(R.layout.item_receipt_path, null);
		LinearLayout ll = pathItem.findViewById(R.id.ll_content);
		ImageView iv_item_delete = pathItem.findViewById(R.id.iv_item_delete);
		TextView tv_delete_releay = pathItem.findViewById(R.id.tv_delete_releay);
		TextView tv_path_name = pathItem.findViewById(R.id.tv_path_name);

		// The delete icon only slides the row to reveal its confirm label; deleting starts from
		// that label.
		iv_item_delete.setOnClickListener(view -> AnimatorUtils.startMove(ll, tv_delete_releay));
		tv_path_name.setText(path.getReceiptPathName());
		// The tag lets the handler find this row from its ReceiptPath after a failed rename.
		pathItem.setTag(path);
		tv_path_name.setOnClickListener(view -> {
			AnimatorUtils.resetSideDel();
			receiptPath = path;
			showAddOrUpdateDlg();
		});
		tv_delete_releay.setOnClickListener(view -> {
			// Both fields must be set here, since delPath removes this exact view and list entry
			// once the server confirms.
			currPathView = pathItem;
			receiptPath = path;
			showDialogDel();
		});

		ll_paths.addView(pathItem);


	}

	private void updatePath() {
		int i = receiptPaths.indexOf(receiptPath);
		// Works because rows and list entries are appended and removed in pairs, so list index 2
		// is the third child view.
		View pathView = ll_paths.getChildAt(i);
		TextView textView = pathView.findViewById(R.id.tv_path_name);
		textView.setText(receiptPath.getReceiptPathName());
		Tools.Toast_S("修改成功");
	}

	private void delPath() {
		if (currPathView != null) {
			// Clears the row reference AnimatorUtils holds statically before the row leaves the
			// layout.
			AnimatorUtils.ll_curr_item = null;
			ll_paths.removeView(currPathView);
			receiptPaths.remove(receiptPath);
		}
		Tools.Toast_S("删除成功");
	}


	@Event({R.id.btn_head_right,
			R.id.ll_head_left,
			R.id.tv_add_item})
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_head_right:
			case R.id.ll_head_left:
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.tv_add_item:
				// A fresh path enters add mode, because the dialog and addOrUpdateItem treat an id
				// of 0 as a path not yet on the server.
				receiptPath = new ReceiptPath();
				showAddOrUpdateDlg();
				break;
		}

	}

	public void showAddOrUpdateDlg() {
		CleanEditTextView view = new CleanEditTextView(this);
		// For example, an id of 0 gives the title 添加支付方式, and any other id gives 修改支付方式.
		String title = (receiptPath.getReceiptPathId() == 0 ? "添加" : "修改") + "支付方式";
		view.setHint("支付方式");
		view.setBackgroundResource(R.drawable.et_bg_bottom_line);
		view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		view.setPadding(Tools.dip2px(mContext, 16), 0, Tools.dip2px(mContext, 16), 0);
		view.setText(receiptPath.getReceiptPathName());

		new MaterialDialog.Builder(mContext)
				.title(title)
				.customView(view, false)
				.negativeText(R.string.dlg_bt_cancel)
				.positiveText((receiptPath.getReceiptPathId() == 0 ? R.string.head_title_add : R.string.head_title_update))
				.autoDismiss(false)
				.onNegative((dialog, which) -> dialog.dismiss())
				.onPositive((dialog, which) -> {
					// Auto-dismiss is off, so with empty text this click leaves the dialog open;
					// only non-empty input closes it and saves.
					if (!TextUtils.isEmpty(view.getText())) {
						dialog.dismiss();
						receiptPath.setReceiptPathName(view.getText().trim());
						addOrUpdateItem();
					}
				}).show();
	}

	public void addOrUpdateItem() {
		showProcessDialog(null);
		// isAdd is fixed before the request, since an add replaces the id of 0 with the
		// ReceiptPathId read from the response.
		final boolean isAdd = receiptPath.getReceiptPathId() == 0;
		new Thread(() -> {
			AppApi.AppApiResponse response = ReceiptPathApi.pathAddOrUpdate(receiptPath);
			if (isAdd) {
				receiptPath.setReceiptPathId(AppUtils.getIdByJson(response.content, "ReceiptPathId"));
			}
			if ("SUCCESS".equals(response.resultCode)) {
				// A local write failure is reported as a DbException error even though the server
				// call succeeded.
				if (!ReceiptPathDao.saveOrUpdate(isAdd, receiptPath)) {
					response.resultCode = "DbException";
				}
			}

			Message msg = handler.obtainMessage(isAdd ? 1 : 2);
			msg.obj = response;
			handler.sendMessage(msg);
		}).start();
	}

	public void showDialogDel() {
		// At least one payment method must remain: with a single entry it shows a message and
		// opens no dialog.
		if (this.receiptPaths.size() == 1) {
			Tools.Toast_S("最少保留1个支付方式");
			return;
		}
		DialogUtils.showDelDialog(mContext, "提醒", "是否删除该支付方式", dialog -> {
			showProcessDialog(null);
			new Thread(() -> {
				AppApi.AppApiResponse response1 = ReceiptPathApi.pathDel(receiptPath.getReceiptPathId());
				if ("SUCCESS".equals(response1.resultCode)) {
					if (!ReceiptPathDao.delete(receiptPath)) {
						response1.resultCode = "DbException";
					}
				}
				Message msg = handler.obtainMessage(3);
				msg.obj = response1;
				handler.sendMessage(msg);
			}).start();
		});
	}
}
