/*
 * Shows how a payment arrived. setAccountInfo fills the date, receipt-type and remark rows and
 * stores the picture list, then initImage shows a count and a thumbnail of the first picture.
 * Tapping the thumbnail opens CustomerDetailPhotoListActivity with the list that was stored last.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.CustomerDetailPhotoListActivity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;

/**
 * 到账方式自定义View
 * */
public class ToAccountView extends LinearLayoutCompat {


	private  SuperTextView item_date;
	private  SuperTextView item_receipt;
	private  TextView tv_pay_remark;
	private ImageView iv_show;
	private TextView tv_pic_num;
	private TextView tv_remark_label;

	private List<Picture> pictures;
	private Context mContext;
	private LinearLayout ll_pay_remark;

	/**
	 * Only the two-argument constructor inflates the layout and binds the fields; this one leaves
	 * them null.
	 */
	public ToAccountView(Context context) {
		super(context, null);
	}
	
	public ToAccountView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.mContext = context;
		initView(context);
	}
	
	private void initView(Context mContext){
		LayoutInflater.from(mContext).inflate(R.layout.to_account_view,
				 this,true);
		item_date = (SuperTextView) findViewById(R.id.item_date);

		item_receipt = (SuperTextView) findViewById(R.id.item_receipt);

		tv_pay_remark = (TextView) findViewById(R.id.tv_pay_remark);
		iv_show = (ImageView) findViewById(R.id.iv_show);
		tv_pic_num = (TextView) findViewById(R.id.tv_pic_num);
		tv_remark_label = (TextView) findViewById(R.id.tv_remark_label);
		ll_pay_remark = (LinearLayout) findViewById(R.id.ll_pay_remark);
		iv_show.setOnClickListener(v->actionPicList());
	}

	/**
	 * 对到账方式信息进行设置
	 * */
	public void setAccountInfo(String date, String type, String
			remark, List<Picture> pictures, boolean isSettlement){
		// The left label reads "actual settlement date" when isSettlement is true, and "payment
		// date" otherwise.
		item_date.setLeftString(isSettlement ? "实际清算日" : "支付日期");
		item_date.setRightString(date);
		item_receipt.setRightString(type);
		tv_pay_remark.setText(remark);
		this.pictures = pictures;
		// A null list leaves the count and thumbnail from any earlier call unchanged.
		if(pictures != null){
			initImage();
		}
	}

	/**
	 * 对图片进行初始化
	 * */
	void initImage(){
		String imgUrl = "";
		if(pictures != null && pictures.size()>0){
			// The count label is the list size followed by 张, e.g. three pictures give 3张.
			tv_pic_num.setText(pictures.size()+"张");
			imgUrl = pictures.get(0).getPath();
			// If the first picture has no path, its getWxutUrl value is used instead.
			if(StringUtils.isEmpty(imgUrl)){
				imgUrl = pictures.get(0).getWxutUrl();
			}
		}else{
			tv_pic_num.setText("0张");
		}
		// When the list is empty the URL stays empty, and ic_pic_add_def is passed as the default
		// image.
		ShowImageUtils.showImageViewToCircle(mContext,imgUrl, iv_show,R.drawable.ic_pic_add_def,10);
	}

	private void actionPicList(){
		Intent intent = new Intent(mContext, CustomerDetailPhotoListActivity.class);
		// The cast needs the stored list to be an ArrayList; with a null list the extra is null.
		intent.putExtra("pictureList", (ArrayList<Picture>)pictures);
		mContext.startActivity(intent);
	}
}
