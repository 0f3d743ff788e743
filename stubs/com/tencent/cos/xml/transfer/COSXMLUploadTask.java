// Stand-in for the Tencent Cloud COS upload SDK (com.tencent.cos.xml), which no registry serves:
// one upload. With no COS host to reach, the task has failed from the start: a state listener is
// told FAILED and a result listener gets onFail with a CosXmlClientException (SERVICE_UNAVAILABLE)
// when it is set. No progress is ever reported.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class COSXMLUploadTask {

    /** The result of a finished upload. */
    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }

    private final CosXmlRequest request;
    private CosXmlProgressListener progressListener;

    COSXMLUploadTask(String bucket, String cosPath) {
        request = new CosXmlRequest(bucket, cosPath);
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        if (listener != null) {
            listener.onStateChanged(TransferState.FAILED);
        }
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        if (listener != null) {
            listener.onFail(request, new CosXmlClientException(CosXmlClientException.SERVICE_UNAVAILABLE,
                    "COS上传服务不可用"), null);
        }
    }
}
