/*
 * Edits the recipient, phone, area and street address of a ProductPay order draft shared through
 * Config under "productPay", starting from an empty draft if none is stored. initView fills the
 * fields from the draft. Tapping the area line opens AreaActivity, and its result writes province,
 * city and district into the draft at once. Save runs checkInfo and then actionBack, which copies
 * the three text fields in, returns the draft as a RESULT_OK extra and stores it back in Config.
 * Back only finishes, without copying the text fields or setting a result.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.ProductPay;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 
 * @Description: 编辑收货地址
 * 
 */
public class ShippingAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	
	private EditText et_recipients;
	private EditText et_contact;
	private TextView tv_city;
	private EditText et_address;
	
	/**
	 * The draft being edited. Area parts are written into it as soon as they are picked, but the
	 * typed fields only on save, in getProduct.
	 */
	private ProductPay productPay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_address);
		productPay = (ProductPay) Config.getBeanInfo("productPay");
		if(productPay == null) {
			productPay = new ProductPay();
		}

		context = this;
		initHead();
		initView();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText("收货地址");
		btn_head_right.setText("保存");
		
		ll_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);
	}
	
	private void initView() {
		et_recipients = (EditText) findViewById(R.id.et_recipients);
		et_contact = (EditText) findViewById(R.id.et_contact);
		tv_city = (TextView) findViewById(R.id.tv_city);
		et_address = (EditText) findViewById(R.id.et_address);
		
		et_recipients.setText(productPay.getProductRecipients());
		et_contact.setText(productPay.getProductContact());
		et_address.setText(productPay.getProductDeliveryAdd());
		
		//初始化city
		if(!StringUtils.isEmpty(productPay.getCity())) {
			// The area line is rebuilt only when a city is stored, and the parts are merged the
			// same way as when the area is picked.
			String city = getAddress(productPay.getProvince(), productPay.getCity(), productPay.getDistrict());
			tv_city.setText(city);
		}
		
		tv_city.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//返回
		case R.id.ll_head_left:
			finish();
			break;
		//保存
		case R.id.btn_head_right:
			// The screen stays open with a toast unless every check passes.
			if(checkInfo()) {
				actionBack();
			}
			break;
		//选择城市
		case R.id.tv_city:
			Intent intent = new Intent(context, AreaActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查信息
	 */
	private boolean checkInfo() {
		// Checks stop at the first empty field, so only one toast shows. Each message is built
		// from that field's own hint text.
		if (TextUtils.isEmpty(et_recipients.getText())) {
			Tools.Toast_S(context, "请填写" + et_recipients.getHint());
			return false;
		}
		
		if (TextUtils.isEmpty(et_contact.getText())) {
			Tools.Toast_S(context, "请填写" + et_contact.getHint());
			return false;
		}
		
		// The area line and the street field share one message, so either one being empty blocks
		// saving.
		if (TextUtils.isEmpty(tv_city.getText()) || TextUtils.isEmpty(et_address.getText())) {
			Tools.Toast_S(context, "请填写收货地址");
			return false;
		}
		
		return true;
	}
	
	private void actionBack() {
		getProduct();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("productPay", productPay);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		// Storing the draft back in Config lets the next opening of this screen prefill from it,
		// separately from the result the caller receives.
		Config.setBeanInfo("productPay", productPay);
		finish();
	}
	
	private void getProduct() {
		productPay.setProductRecipients(et_recipients.getText().toString());
		productPay.setProductContact(et_contact.getText().toString());
		productPay.setProductDeliveryAdd(et_address.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves both the area and the draft unchanged. An OK result is
		// expected to carry the chosen Area under "area".
		if(resultCode == RESULT_OK) {
			Area area = (Area) data.getSerializableExtra("area");
			String address = getAddress(area.getProvince(), area.getCity(), area.getDistrict());
			productPay.setProvince(area.getProvince());
			productPay.setCity(area.getCity());
			productPay.setDistrict(area.getDistrict());
			tv_city.setText(address);
		}
	}

	/**
	 * 拼接地址
	 */
	private String getAddress(String province,String city,String district){
		String address;
		// The city is dropped when it matches the province, and the district is also dropped when
		// all three match. For example, ("X","X","Y") gives "XY", ("X","X","X") gives "X", and
		// ("X","Y","Z") gives "XYZ".
		if (province.equals(city)) {
			// 直辖市的处理
			if (city.equals(district))
				address = province;
			else
				address = province + district;
		} else
			address = province + city + district;
		return address;
	}
}
