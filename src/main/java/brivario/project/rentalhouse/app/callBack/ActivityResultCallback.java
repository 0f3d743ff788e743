/*
 * Callback pair for an activity result: onSuccess carries the returned Intent, onCancel carries
 * nothing.
 */
package brivario.project.rentalhouse.app.callBack;

import android.content.Intent;

public interface ActivityResultCallback {
    void onSuccess(Intent data);
    void onCancel();
}
