// Stand-in for the Yunmai card OCR SDK (com.yunmai), which no registry serves:
// the ID card recognition engine. Its native engine and licence can't be had here, so every
// recognition ends with status STATUS_ENGINE_UNAVAILABLE (engine not started) and no fields.
package com.yunmai.android.engine;

import android.content.Context;

import com.yunmai.android.vo.IDCard;

public class OcrEngine {

    /** Reads an ID card from a picture file. */
    public IDCard recognize(Context context, String imagePath, String headImagePath, String cutImagePath) {
        return new IDCard(IDCard.STATUS_ENGINE_UNAVAILABLE);
    }

    /** Reads an ID card from camera picture bytes. */
    public IDCard recognize(Context context, byte[] imageData, String headImagePath, String cutImagePath) {
        return new IDCard(IDCard.STATUS_ENGINE_UNAVAILABLE);
    }
}
