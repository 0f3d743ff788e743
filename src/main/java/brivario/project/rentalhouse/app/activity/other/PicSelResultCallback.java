/*
 * Listener for the picture selector that ignores both outcomes; callers subclass it and override
 * onResult for the chosen LocalMedia list or onCancel.
 */
package brivario.project.rentalhouse.app.activity.other;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * 描述:选择图片控件监听器
 */

public class PicSelResultCallback implements OnResultCallbackListener<LocalMedia> {

    @Override
    public void onResult(ArrayList<LocalMedia> result) {

    }

    @Override
    public void onCancel() {

    }
}
