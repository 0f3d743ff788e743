/*
 * Binds each Product to a row showing its name, description, price text and an image loaded from
 * its URL, with a default drawable while the image is missing.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;

public class ProductAdapter extends BaseQuickAdapter<Product, com.chad.library.adapter.base.BaseViewHolder> {

    private Context context;

    public ProductAdapter(Context context,List<Product> products) {
        super(R.layout.item_product, products);
        this.context = context;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Product model) {
        helper.setText(R.id.tv_product_name, model.getProductName());
        helper.setText(R.id.tv_product_des, model.getDescription());
        helper.setText(R.id.tv_product_price, model.getPriceDescription());
        ImageView imageView = (ImageView) helper.getView(R.id.iv_product_img);
        // The context, URL, target view, default drawable and 10 are all passed on to
        // ShowImageUtils, which does the loading.
        ShowImageUtils.showImageViewToCircle(context, model.getImgUrl(), imageView, R.drawable.ic_pic_add_def,10);
    }
}
