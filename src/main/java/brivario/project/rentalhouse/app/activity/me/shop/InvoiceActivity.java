/*
 * Lets the user choose between no invoice and a paper invoice, and for a paper invoice fill in the
 * header type, letterhead, tax number, recipient and contact. The InvoiceInfo passed in the intent
 * seeds the form. If paper is selected while the letterhead field is empty, the saved info is
 * fetched from the server to fill the blank fields. Confirming copies the form back into
 * invoiceInfo, validates it only when an invoice is wanted, and returns it to the caller as the
 * activity result.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 开票信息
 */
public class InvoiceActivity extends BaseActivity {
    private Context context;
    private InvoiceInfo invoiceInfo;
    private RadioGroup rg_invoice_type;
    private LinearLayoutCompat ll_invoice_head;
    private LinearLayoutCompat ll_address;
    private RadioGroup rg_head_type;
    private EditText et_letter_head;
    private EditText et_tax_num;
    private EditText et_recipients;
    private EditText et_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        // This is the caller's InvoiceInfo; it is edited in place and sent back from actionBack.
        invoiceInfo = (InvoiceInfo) getIntent().getSerializableExtra("invoiceInfo");
        context = InvoiceActivity.this;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("开票信息");
        btn_head_right.setText("确定");
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> {
            // The form is copied into invoiceInfo before the check, so getInvoice() reflects the
            // radio buttons chosen now; with invoice 0 the text fields are saved but not
            // validated.
            getInvoice();
            if (invoiceInfo.getInvoice() == 0) {
                actionBack();
            } else {
                if (checkInvoice()) {
                    actionBack();
                }
            }
        });
    }

    private void actionBack() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("invoiceInfo", invoiceInfo);
        intent.putExtras(bundle);
        // Returns RESULT_OK with invoiceInfo under the same key it arrived with; the header's left
        // button finishes without setting a result.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initView() {
        rg_invoice_type = findViewById(R.id.rg_invoice_type);
        ll_invoice_head = findViewById(R.id.ll_invoice_head);
        rg_head_type = findViewById(R.id.rg_head_type);
        et_letter_head = findViewById(R.id.et_letter_head);
        et_tax_num = findViewById(R.id.et_tax_num);
        ll_address = findViewById(R.id.ll_address);
        et_recipients = findViewById(R.id.et_recipients);
        et_contact = findViewById(R.id.et_contact);
        // Only the paper option shows the header and address sections; selecting it while the
        // letterhead field is empty starts a server lookup of saved details.
        rg_invoice_type.setOnCheckedChangeListener((group, checkedId) -> {
            ll_invoice_head.setVisibility(checkedId == R.id.rb_page ? View.VISIBLE : View.GONE);
            ll_address.setVisibility(checkedId == R.id.rb_page ? View.VISIBLE : View.GONE);
            if (checkedId == R.id.rb_page && TextUtils.isEmpty(et_letter_head.getText().toString())) {
                loadInvoiceInfo();
            }
        });
        rg_head_type.setOnCheckedChangeListener(((group, checkedId) -> {
            et_tax_num.setVisibility(checkedId == R.id.rb_company ? View.VISIBLE : View.GONE);
            // Company maps to invoice type 1 and individual to 0, the same mapping getInvoice
            // uses; only company shows the tax number field.
            invoiceInfo.setInvoiceType(checkedId == R.id.rb_company ? 1 : 0);
        }));
        // The listeners are set before these check calls, so the checks can run them and bring
        // visibility and the lookup in line with the incoming info; for example, invoice 1 with an
        // empty letterhead checks rb_page and starts loadInvoiceInfo.
        rg_invoice_type.check(invoiceInfo.getInvoice() == 0 ? R.id.rb_no : R.id.rb_page);
        rg_head_type.check(invoiceInfo.getInvoiceType() == 0 ? R.id.rb_single : R.id.rb_company);
        if (!TextUtils.isEmpty(invoiceInfo.getLetterhead())) {
            setData();
        }
    }

    private void setData() {
        // Only empty fields are filled, so text the user has already typed is never overwritten by
        // stored or fetched values.
        rg_head_type.check(invoiceInfo.getInvoiceType() == 0 ? R.id.rb_single : R.id.rb_company);
        if (TextUtils.isEmpty(et_letter_head.getText())) {
            et_letter_head.setText(invoiceInfo.getLetterhead());
        }
        if (TextUtils.isEmpty(et_tax_num.getText())) {
            et_tax_num.setText(invoiceInfo.getTaxNumber());
        }
        if (TextUtils.isEmpty(et_recipients.getText())) {
            et_recipients.setText(invoiceInfo.getRecipients());
        }
        if (TextUtils.isEmpty(et_contact.getText())) {
            et_contact.setText(invoiceInfo.getContact());
        }
    }

    private void loadInvoiceInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getInvoiceInfo();
            // A failed request is dropped without any message, and the form stays as it is.
            if ("SUCCESS".equals(response.resultCode)) {
                InvoiceInfo info = InvoiceInfo.objectFromData(AppUtils.getStrByJson(response.content, "InvoiceInfo"));
                runOnUiThread(() -> {
                    // The fetched info replaces invoiceInfo only when it carries a letterhead; its
                    // invoice flag does not matter, because getInvoice rewrites the flag and the
                    // form fields on confirm.
                    if (!TextUtils.isEmpty(info.getLetterhead())) {
                        invoiceInfo = info;
                        setData();
                    }
                });
            }
        }).start();
    }

    /**
     * Fields are checked in form order, and the first empty one raises a toast built from its
     * hint; the tax number is required only when company is selected.
     */
    private boolean checkInvoice() {
        if (TextUtils.isEmpty(et_letter_head.getText())) {
            Tools.Toast_S(context, "请填写" + et_letter_head.getHint());
            return false;
        }
        if (TextUtils.isEmpty(et_tax_num.getText()) && rg_head_type.getCheckedRadioButtonId() == R.id.rb_company) {
            Tools.Toast_S(context, "请填写" + et_tax_num.getHint());
            return false;
        }
        if (TextUtils.isEmpty(et_recipients.getText())) {
            Tools.Toast_S(context, "请填写" + et_recipients.getHint());
            return false;
        }
        if (TextUtils.isEmpty(et_contact.getText())) {
            Tools.Toast_S(context, "请填写" + et_contact.getHint());
            return false;
        }
        return true;
    }

    private void getInvoice() {
        // Any selection other than rb_no means invoice 1, and any selection other than rb_single
        // means type 1.
        invoiceInfo.setInvoice(rg_invoice_type.getCheckedRadioButtonId() == R.id.rb_no ? 0 : 1);
        invoiceInfo.setInvoiceType(rg_head_type.getCheckedRadioButtonId() == R.id.rb_single ? 0 : 1);
        invoiceInfo.setLetterhead(et_letter_head.getText().toString());
        invoiceInfo.setTaxNumber(et_tax_num.getText().toString());
        invoiceInfo.setRecipients(et_recipients.getText().toString());
        invoiceInfo.setContact(et_contact.getText().toString());
    }
}
