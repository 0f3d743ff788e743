/*
 * Full-screen popup that shows a promotion image read from the app's picture directory, tied to
 * the entry Config.getActivity(2) returns. Tapping the image or the close view dismisses the
 * popup. Only the image also opens DetailActivity, passing the entry's Url as the id extra with
 * sharing turned off. The back key dismisses it too.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.PictureUtils;

public class ActivityPopView extends PopupWindow{
    private View mainView;
    private Activity mActivity;
    private ImageView iv_bg;
    private ImageView iv_close;
    OtherApi.ActivityDetailInfo info;
    public ActivityPopView(Activity mActivity) {
        // decodeFile returns null when this file is missing or unreadable, which leaves the image
        // view empty.
        String uri = PictureUtils.getPicFileDirectoryPath(mActivity) + "/activity2.png";
        this.mActivity=mActivity;
        mainView = LayoutInflater.from(mActivity).inflate(R.layout.activity_activity, null);
        iv_bg=mainView.findViewById(R.id.iv_bg);
        iv_close=mainView.findViewById(R.id.iv_close);

        setContentView(mainView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());

        iv_bg.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        info=Config.getActivity(2);
        iv_bg.setImageBitmap(BitmapFactory.decodeFile(uri));
        mainView.setFocusable(true);
        mainView.setFocusableInTouchMode(true);
        // Returns false even after dismissing, so the back event still goes on to other handlers.
        mainView.setOnKeyListener((view, keyCode, event) -> {
            if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_BACK){
                dismiss();
            }
            return false;
        });
    }
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_bg:
                    dismiss();
                    Intent intent=new Intent(mActivity, DetailActivity.class);
                    // info is read once in the constructor, so later changes in Config are not
                    // seen here.
                    intent.putExtra("id",info.Url);
                    intent.putExtra("isShare",false);
                    mActivity.startActivity(intent);
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
            }
        }
    };
}
