// Stand-in for the Yunmai card OCR SDK (com.yunmai), which no registry serves: the camera helper
// of the bank card scanner. The app's own card-scan camera helper does the same work over the
// framework camera, so this one is that helper.
package com.yunmai.cc.bank.card.controler;

import android.content.Context;
import android.os.Handler;

public class CameraManager extends com.dravolio.enterprise.cardscan.manager.CameraManager {

    public CameraManager(Context context, Handler handler) {
        super(context, handler);
    }
}
