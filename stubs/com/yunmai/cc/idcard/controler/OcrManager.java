// Stand-in for the Yunmai card OCR SDK (com.yunmai), which no registry serves:
// the ID card scanner that reads camera frames. Its native engine can't be had here: when created
// it tells the screen's handler that the engine failed to start (message 205), and no frame is
// ever read (no 201 result message).
package com.yunmai.cc.idcard.controler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

import com.yunmai.cc.idcard.vo.IdCardInfo;

public class OcrManager {
    /** Handler message: the recognition engine could not be started. */
    public static final int MSG_ENGINE_INIT_FAILED = 205;

    private final Handler handler;

    public OcrManager(Handler handler, Context context) {
        this.handler = handler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_ENGINE_INIT_FAILED);
        }
    }

    /** Hands one preview frame to the engine; without an engine nothing is read. */
    public void recognBC(byte[] data, int width, int height, Rect rect, int rotation) {
    }

    /** The last reading: nothing was read, so it holds no characters. */
    public IdCardInfo getResult(String imagePath, String headImagePath) {
        return new IdCardInfo(new byte[0]);
    }
}
