/*
 * Shows a card with a line built from house and room names and a QR image loaded from the
 * customer's URL, and can save that card as an image. initData fills the text and starts the QR
 * load; getImg draws ll_content into a bitmap and writes it as a PNG file. getImg needs ll_content
 * to have been laid out, because the bitmap takes its current width and height.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 分享二维码view，可将内容生成图片
 */
public class ShareCodeView extends LinearLayout {

    House house = null;
    Room room = null;
    Customer customer = null;
    private View mainView;
    private Context mContext;

    private LinearLayout ll_content;
    private ImageView iv_qr;
    private Bitmap bitmap = null;
    TextView hint;
    private String picPath = null;
    private static int BG_WIDTH;

    public ShareCodeView(Context context) {
        // Inflates no layout and leaves the view fields unset; only the XML constructor prepares
        // the view for initData and getImg.
        super(context);
    }

    public ShareCodeView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
        // Inflated without a parent, then added with default layout params.
        mainView = LayoutInflater.from(context).inflate(R.layout.view_share_code, null);
        hint = (TextView) mainView.findViewById(R.id.hint);
        ll_content = (LinearLayout) mainView.findViewById(R.id.ll_content);
        iv_qr = (ImageView) mainView.findViewById(R.id.iv_qr);
        addView(mainView);
    }

    public void initData(House house, Room room, Customer customer){
        this.house = house;
        this.room = room;
        this.customer = customer;

        // house and room supply the names placed in the text; both must be non-null.
        hint.setText("我是"+house.getHouseName()+"-"+room.getRoomName()+"的房东");
        setQrUrl(customer.getQrCodeUrl());
    }

    /**
     * The same placeholder icon shows while loading and when loading fails.
     */
    public void setQrUrl(String url){
        ImageOptions options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_qr_loading)
                .setLoadingDrawableId(R.drawable.icon_qr_loading)
                .build();
        ImageUtils.display(iv_qr, url, options);
    }
    public Bitmap getImg(String picPath0) {
        // An empty path falls back to a fixed file name in the download directory.
        if (StringUtils.isEmpty(picPath0)) {
            picPath0 = PictureUtils.getDownloadPath(mContext) + "/fdlq_code.jpg";
        }
        Paint paint = new Paint();
        // Both sizes must be above zero, or Bitmap.createBitmap throws, so this only works after
        // layout.
        int height=ll_content.getHeight();
        int width=ll_content.getWidth();
        // Static, so it holds the width from the most recent render across all instances.
        BG_WIDTH = width;
        //生成以上宽高的图
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws ll_content and its children onto the canvas at the bitmap's origin.
        ll_content.draw(canvas);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(picPath0);
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (FileNotFoundException notFound) {
            // Write failures are only logged or ignored; the bitmap is still returned even if no
            // file was written.
            notFound.printStackTrace();
        } catch (IOException ioException) {
        } finally {
            // The stream is closed whether or not writing succeeded.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                }
            }
        }
        return bitmap;
    }
}
