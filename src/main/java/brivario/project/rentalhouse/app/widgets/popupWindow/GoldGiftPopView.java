/*
 * Full-screen popup announcing gold coins that were given to the user. The count appears as text
 * and as one image per digit. The constructor inflates the layout and wires the check and close
 * controls to one listener. setGoldNum fills the text and images. Pressing check switches
 * MainActivity to another fragment, so the popup must be built with a MainActivity for that button
 * to work.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.GradientTextView;

public class GoldGiftPopView extends PopupWindow {

    private Activity mActivity;
    private View mainView;
    private GradientTextView tv_title;
    private GradientTextView tv_des;
    private TextView tv_check;
    private ImageView iv_close;
    private ImageView iv_0;
    private ImageView iv_1;
    private ImageView iv_2;
    double goldNum;

    /**
     * Indexed directly by a decimal digit, so entry 0 through 9 is the image for that digit.
     */
    int []drawId = {R.drawable.ic_gold_0,R.drawable.ic_gold_1, R.drawable.ic_gold_2, R.drawable.ic_gold_3, R.drawable.ic_gold_4,
            R.drawable.ic_gold_5, R.drawable.ic_gold_6, R.drawable.ic_gold_7, R.drawable.ic_gold_8, R.drawable.ic_gold_9};

    public GoldGiftPopView(Activity activity) {
        this.mActivity = activity;
        mainView = LayoutInflater.from(mActivity).inflate(R.layout.pop_view_gold_gift, null);
        tv_title = mainView.findViewById(R.id.tv_title);
        tv_des = mainView.findViewById(R.id.tv_des);
        tv_check = mainView.findViewById(R.id.tv_check);
        iv_close = mainView.findViewById(R.id.iv_close);
        iv_0 = mainView.findViewById(R.id.iv_0);
        iv_1 = mainView.findViewById(R.id.iv_1);
        iv_2 = mainView.findViewById(R.id.iv_2);
        this.setContentView(mainView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        tv_check.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);

    }

    /**
     * The count is split into its decimal digits from left to right, and counts with one to three
     * digits fill iv_0, iv_1 and iv_2 in order. For example, 125 shows ic_gold_1, ic_gold_2 and
     * ic_gold_5. Counts with more digits match no case and change no image. Images are only ever
     * made visible here, so one shown by an earlier call stays on screen with its old picture.
     */
    public void setGoldNum(int goldNum){
        GoldGiftPopView.this.goldNum = goldNum;
        tv_title.setText(goldNum+"个金币到账");
        tv_des.setText("为感谢您的支持现赠送"+goldNum+"个金币");

        String numStr = String.valueOf(goldNum);
        switch (numStr.length()){
            case 1:
                setGoldNumImage(iv_0,Integer.parseInt(numStr.substring(0, 1)));
                break;
            case 2:
                setGoldNumImage(iv_0,Integer.parseInt(numStr.substring(0, 1)));
                setGoldNumImage(iv_1,Integer.parseInt(numStr.substring(1, 2)));
                break;
            case 3:
                setGoldNumImage(iv_0,Integer.parseInt(numStr.substring(0, 1)));
                setGoldNumImage(iv_1,Integer.parseInt(numStr.substring(1, 2)));
                setGoldNumImage(iv_2,Integer.parseInt(numStr.substring(2, 3)));
                break;
        }
    }

    /**
     * The digit is used as the index into drawId, and the image becomes visible before its
     * background is set.
     */
    private void setGoldNumImage(ImageView imageView,int digit){
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackground(CommonUtils.getDrawable(drawId[digit]));
    }
    /**
     * Check dismisses the popup and casts the activity to MainActivity to switch to the rl_barme
     * fragment, while close only dismisses.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()){
            case R.id.tv_check:
                dismiss();
                ((MainActivity) mActivity).showFragment(R.id.rl_barme);
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    };
}
