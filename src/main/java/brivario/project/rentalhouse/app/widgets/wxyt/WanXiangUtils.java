/*
 * Uploads pictures to Tencent COS one at a time and reports each step through local broadcasts,
 * and can also upload a single database file. The constructor builds a COS service that gets
 * temporary credentials from an STS URL, plus a TransferManager that every upload goes through.
 * upLoad starts with the first picture. Each success or failure ends in sendNextPic, which
 * advances the shared index and uploads the next picture, so pictures go strictly in list order
 * and UploadAll is broadcast after the last one. setFdh should be called before uploads finish,
 * because each success callback reads the flag.
 */
package brivario.project.rentalhouse.app.widgets.wxyt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.logger.Logger;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;
import com.tencent.qcloud.core.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.ImageUtils;

public class WanXiangUtils {
    private CosXmlService cosXmlService;
    private TransferManager transferManager;
    /**
     * Position in pictures of the upload in flight; upLoad resets it and only sendNextPic advances
     * it.
     */
    private int index = 0;
    private String bucket = "landload-YOUR_APPID";
    private String region = "ap-shanghai";

    private Context context;


    private ArrayList<Picture> pictures;
    /**
     * When true, every "cos.ap-shanghai" in a picture's access URL is replaced with "picsh" before
     * the URL is stored on the picture.
     */
    private boolean isFdh = false;

    /**
     * A non-null onePic wins and becomes a one-element list; otherwise the given list is used as
     * is, so the chain sees later changes to it.
     */
    public WanXiangUtils(ArrayList<Picture> pictures, Picture onePic, Context context) {
        this.context = context;
        if(onePic != null) {
            this.pictures = new ArrayList<>();
            this.pictures.add(onePic);
        }else {
            this.pictures = pictures;
        }
        // The STS URL carries the bucket and region so the credential endpoint can issue keys for
        // them.
        initCosService("YOUR_APPID", region, "https://sts.example/api/users/sts?bucket=" + bucket + "&region=" + region);
    }



    //初始化存储服务对象
    private void initCosService(String appid, String region, String stsUrl) {
        //服务配置
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(appid, region)
                .isHttps(true)              // 使用 https
                .setDebuggable(true)        // 是否开启 log 输出
                .builder();
        URL url = null;
        try {
            url = new URL(stsUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpRequest request = new HttpRequest.Builder().url(url).method("GET").build();
        // The provider sends this GET request to obtain session credentials for the service.
        SessionCredentialProvider credentialProvider = new SessionCredentialProvider(request);
        cosXmlService = new CosXmlService(context, serviceConfig, credentialProvider);

        TransferConfig transferConfig = new TransferConfig.Builder().build();
        // Every upload in this class, for pictures and for the database file, goes through this
        // manager.
        transferManager = new TransferManager(cosXmlService, transferConfig);

    }

    public void setFdh(boolean isFdh) {
        this.isFdh = isFdh;
    }
    public void upLoad() {
        index = 0;
        // An empty list makes get(0) throw IndexOutOfBoundsException, so callers need at least one
        // picture.
        sendPicture(pictures.get(0));
    }
    private void sendPicture(Picture p) {
        // A random UUID key keeps two pictures, or two runs, from writing to the same object.
        String cosPath = "/android_" + UUID.randomUUID().toString() + ".jpg"; ;
        upload(bucket, cosPath, p);
    }

    public void upload(final String bucket, final String cosPath, Picture p) {
        OperationLogApi.AddLog("上传图片-开始", p.toString());
        Logger.e(p.toString());
        byte[] data = null;
        String path = p.getPath();


            Bitmap srcBmp = BitmapFactory.decodeFile(path);

        // If compressImage returns null, the original file is streamed instead of the compressed
        // bytes.
        data = ImageUtils.compressImage(srcBmp, 500);
        COSXMLUploadTask uploadTask = null;
        if (data == null) {
            File file = new File(path);
            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing file is reported like a failed upload, so the chain still moves on to
                // the next picture.
                uploadFailed(p, String.valueOf(e.getMessage()));
                return;
            }
            uploadTask = transferManager.upload(bucket, cosPath, inputStream);
        } else {
            uploadTask = transferManager.upload(bucket, cosPath, data);
        }

        uploadTask.setCosXmlProgressListener((complete, target) -> {
            p.upLoadStatus = 1;
            // For example, 250 of 1000 gives 25.0, which is stored as 25. upLoadStatus 1 marks the
            // picture as uploading.
            p.progress = (int) (long) (complete * 100.0 / target);
            Intent intent = new Intent(Constants.UploadProgress);
            intent.putExtra("Picture", p);
            intent.putExtra("progress", p.progress);
            LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance())
                    .sendBroadcast(intent);
        });

        uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Intent intent = new Intent(Constants.UploadSucceed);
                intent.putExtra("Picture", p);
                p.upLoadStatus = 0;
                // String.replace swaps every occurrence, not just the first; without isFdh the URL
                // returned by COS is kept unchanged.
                String wxutUrl = isFdh? result.accessUrl.replace("cos.ap-shanghai", "picsh"): result.accessUrl;
                p.setWxutUrl(wxutUrl);
                LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance())
                        .sendBroadcast(intent);
                // Success and failure both hand over to sendNextPic; without this call the chain
                // would stop after this picture.
                sendNextPic();
            }
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception,
                               CosXmlServiceException serviceException) {
                // Either the client or the service exception may be absent
                String errorMsg = exception != null ? exception.errorCode + " " + exception.getMessage()
                        : (serviceException != null ? serviceException.getErrorMessage() : "");
                uploadFailed(p, errorMsg);
            }
        });
    }

    /**
     * Marks the picture failed, tells the screens and the log, and goes on with the next picture.
     */
    private void uploadFailed(Picture p, String errorMsg) {
        // Status 2 marks failure, beside 1 for uploading and 0 for done.
        p.upLoadStatus = 2;
        Intent intent = new Intent(Constants.UploadFailed);
        intent.putExtra("Picture", p);
        intent.putExtra("errorMsg", errorMsg);
        LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance())
                .sendBroadcast(intent);
        OperationLogApi.AddLog("上传图片-失败", errorMsg);
        sendNextPic();
    }

    private void sendNextPic() {
        // With three pictures, index goes 0, 1, 2. At 2 it equals size-1, so UploadAll is sent
        // once instead of another upload.
        if (index == pictures.size() - 1) {
            Intent intent = new Intent(Constants.UploadAll);
            LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance())
                    .sendBroadcast(intent);
        } else {
            index++;
            // Guards against a list that shrank while uploads were running.
            if (index < pictures.size()) sendPicture(pictures.get(index));

        }
    }

    /**
     * Uploads the file at path as one object under the sqlite folder. It runs apart from the
     * picture chain and does not touch index or pictures.
     */
    public void uploadFile(String path) {
        String cosPath = "sql_" + UUID.randomUUID().toString() +"rentalhouse.db"; ;
        Logger.e("sqlite" + File.separator +cosPath);
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, "sqlite" + File.separator +cosPath, path, null);
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });

        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
            }

        });

        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The cast relies on TransferManager uploads reporting a COSXMLUploadTaskResult.
                COSXMLUploadTask.COSXMLUploadTaskResult cOSXMLUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                // UploadSucceed is sent here with no Picture extra, so receivers must tell it
                // apart from a picture success.
                Intent intent = new Intent(Constants.UploadSucceed);
                LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance())
                        .sendBroadcast(intent);
                Logger.e(cOSXMLUploadTaskResult.accessUrl);

            }

            @Override
            public void onFail(CosXmlRequest cosRequest, CosXmlClientException exception, CosXmlServiceException serviceException) {
                String errorMsg = "";

                if (exception != null) {
                    exception.printStackTrace();
                    errorMsg = exception.getMessage();
                }

                // When both exceptions are present, the service message overwrites the client one.
                if (serviceException != null) {
                    serviceException.printStackTrace();
                    errorMsg = serviceException.getErrorMessage();
                    Logger.e(serviceException.getMessage());
                }
                Intent intent = new Intent(Constants.UploadFailed);
                intent.putExtra("errorMsg", errorMsg);
                LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance())
                        .sendBroadcast(intent);
            }
        });
    }
}
