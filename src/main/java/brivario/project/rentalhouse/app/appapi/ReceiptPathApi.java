/*
 * Adds, renames or deletes a receipt path. pathAddOrUpdate treats an id of 0 as new: it leaves the
 * id out and posts to the add endpoint. Any other id is sent to the update endpoint.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.ReceiptPath;

public class ReceiptPathApi extends AppApi {
    public static AppApiResponse pathAddOrUpdate(ReceiptPath ps) {
        Map<String, Object> params = new HashMap<>();
        boolean isAdd = ps.getReceiptPathId() == 0;
        if (!isAdd) {
            params.put("receiptPathId", ps.getReceiptPathId());
        }
        params.put("receiptPathName", ps.getReceiptPathName());
        return XUtilsService.getInstance().postSync(
                isAdd ? URL_ADD_RECEIPT_PATH : URL_UPD_RECEIPT_PATH, params);
    }

    public static AppApiResponse pathDel(int receiptPathId) {
        Map<String, Object> params = new HashMap<>();
        params.put("receiptPathId", receiptPathId);
        return XUtilsService.getInstance().postSync(URL_DEL_RECEIPT_PATH, params);
    }
}
