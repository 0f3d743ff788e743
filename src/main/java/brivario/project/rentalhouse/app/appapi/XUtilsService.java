/*
 * Wraps the xUtils HTTP client for the app's API calls, as a lazily created singleton. Each
 * request method copies the caller's map into body or query parameters. It then appends a Version
 * parameter and, when Config holds a token, an Access_Token, and builds a log string with the
 * token masked. The blocking postSync and getSync hand off to netRequest, which checks
 * connectivity, runs the call and maps the JSON reply's Result and ReturnCode into an
 * AppApi.AppApiResponse. The async post and get deliver results and errors through
 * XCallBack.onSuccess, and downloadImagesByUrl saves a URL to a file.
 */
package brivario.project.rentalhouse.app.appapi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.LogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class XUtilsService {
    /**
     * Single-method result sink; the async methods report both successes and failures through
     * onSuccess, so callers must inspect the response rather than expect a separate error path.
     */
    public interface XCallBack {
        void onSuccess(AppApi.AppApiResponse result);
    }

    /**
     * Adds file, progress and completion hooks on top of XCallBack.
     */
    public interface XDownLoadCallBack extends XCallBack {
        void onResponse(File result);
        void onLoading(long total, long current, boolean isDownloading);
        void onFinished();
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile XUtilsService instance;

    private XUtilsService() {
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The unsynchronized first null check keeps later calls lock-free; the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static XUtilsService getInstance() {
        if (instance == null) {
            synchronized (XUtilsService.class) {
                if (instance == null) {
                    instance = new XUtilsService();
                }
            }
        }
        return instance;
    }

    /**
     * Banner prefixes that separate the request and response sections in the combined log line
     * written after each call.
     */
    private static String REQUEST_TAG="REQUEST:=====================================\n";
    private static String RESPONSE_TAG="RESPONSE:=====================================\n";
    /**
     * Blocking POST, so it must run off the main thread, since netRequest calls xUtils postSync.
     * For the GET_CODE URL a sign parameter is added, computed from the caller's map after Version
     * and any token are put into it, so that map is modified in place.
     */
    public AppApi.AppApiResponse postSync(String url, Map<String, Object> params) {
        RequestParams requestParams = new RequestParams(url);
        String reqStr = "";
        if (params != null && !params.isEmpty()) {
            reqStr = "";
            for (Map.Entry<String, Object>  _param :
                    params.entrySet()) {
                // Empty values are sent as empty strings, so toString is never called on them; the
                // log line still shows the raw value.
                if (StringUtils.isEmpty(_param.getValue())) {
                    requestParams.addBodyParameter(_param.getKey(), "");
                } else {
                    requestParams.addBodyParameter(_param.getKey(), _param.getValue().toString());
                }
                reqStr += _param.getKey() + ":" + _param.getValue() + "\n";
            }
            // Put into the caller's map only so that signing sees it; the request body gets its
            // own Version below, whether or not params was empty.
            params.put("Version" ,"10.3.2");
        }

        requestParams.addBodyParameter("Version", "10.3.2");
        reqStr += "Version:10.3.2\n";
        if (!StringUtils.isEmpty(Config.getAccessToken())) {
            requestParams.addBodyParameter("Access_Token", Config.getAccessToken());
            reqStr += "Access_Token: ***\n";
        }
        // Signing example: with params {b=2, a=1} plus Version and a token, String.compareTo
        // orders keys Access_Token, Version, a, b (uppercase before lowercase), so getSecretkey
        // hashes Access_Token=...&Version=10.3.2&a=1&b=2& followed by the fixed key pair, and the
        // MD5 is upper-cased.
        if (url.equals(AppApi.GET_CODE)){
            if (!StringUtils.isEmpty(Config.getAccessToken())) {
                params.put("Access_Token",Config.getAccessToken());
            }

            String sign = getSecretkey(sortMapByKey(params)).toUpperCase();
            requestParams.addBodyParameter("sign", sign);
            reqStr += "sign:" + sign;
        }

        return netRequest(requestParams, 0, REQUEST_TAG+url+ "\n" + reqStr);
    }
    /**
     * Returns a copy ordered by MapKeyComparator, so iteration follows String.compareTo; null or
     * empty input yields null rather than an empty map.
     */
    public  Map<String, Object> sortMapByKey(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, Object> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Joins every entry as key=value& in the map's iteration order, appends the fixed key pair
     * last and hashes the whole string with StringUtils.MD5; callers pass a sorted map so the
     * result does not depend on hash ordering.
     */
    private static String getSecretkey(Map<String, Object> requestMap) {
        String data = "";
        for (Map.Entry<String, Object> item : requestMap.entrySet()) {
            data += item.getKey() + "=" + item.getValue() + "&";
        }
        data += "key=SIGN_KEY_PLACEHOLDER";
        return StringUtils.MD5(data);
    }
    /**
     * Plain lexicographic order by UTF-16 code unit, so uppercase keys sort before lowercase ones.
     */
    class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }



    /**
     * Blocking GET counterpart of postSync with parameters in the query string; every value must
     * be non-null because toString is called on it directly, and no sign is ever added.
     */
    public AppApi.AppApiResponse getSync(String url, Map<String, Object> params) {
        RequestParams requestParams = new RequestParams(url);
        String reqStr = "";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object>  _param :
                    params.entrySet()) {
                requestParams.addQueryStringParameter(_param.getKey(), _param.getValue().toString());
                reqStr += _param.getKey() + " = " + _param.getValue() + "\n";
            }
        }
        requestParams.addQueryStringParameter("Version", "10.3.2");
        reqStr += "Version = 10.3.2\n";
        if (!StringUtils.isEmpty(Config.getAccessToken())) {
            requestParams.addQueryStringParameter("Access_Token", Config.getAccessToken());
            reqStr += "Access_Token = ***\n";
        }
        return netRequest(requestParams, 1, REQUEST_TAG + url + "\n" + reqStr);
    }

    /**
     * getOrPost selects the verb: 0 is POST, any other value GET. When there is no connectivity,
     * or when the call or the JSON parsing throws, it broadcasts Constants.NETERROR locally and
     * returns an error response.
     */
    private AppApi.AppApiResponse netRequest(RequestParams params, int getOrPost, String reqStr) {
        AppApi.AppApiResponse requestResult;
        if (!PatternUtils.NetWork(CommonUtils.getContext())) {
            Intent broadIntent = new Intent(Constants.NETERROR);
            LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance()).sendBroadcast(broadIntent);
            requestResult = new AppApi.AppApiResponse(Constants.NETERROR, null);
            return requestResult;
        }
        // Each call gets a 30 s read timeout and up to 3 retries from xUtils.
        params.setReadTimeout(30 * 1000);
        params.setMaxRetryCount(3);
        String rspResult = "";
        try {
            if (getOrPost == 0) {
                rspResult = x.http().postSync(params, String.class);
            } else {
                rspResult = x.http().getSync(params, String.class);
            }
            // The raw reply is handed to AppApi.CheckDbVersion before parsing; if the body is not
            // valid JSON, the JSONObject constructor throws into the catch below.
            AppApi.CheckDbVersion(rspResult);
            JSONObject jsonObject = new JSONObject(rspResult);
            String result = "";
            if (jsonObject.has("Result")) {
                result = jsonObject.getString("Result");
            }
            // A missing ReturnCode counts as 0, so a reply with only Result builds the response
            // from the Result string, while a reply with ReturnCode 5 uses the int constructor
            // with code 5.
            int returnCode = 0;
            if (jsonObject.has("ReturnCode")) {
                returnCode = jsonObject.getInt("ReturnCode");
            }
            if (returnCode == 0) {
                requestResult = new AppApi.AppApiResponse(result, rspResult);
            } else {
                requestResult = new AppApi.AppApiResponse(returnCode, rspResult);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            rspResult = e.getMessage();
            Intent broadIntent = new Intent(Constants.NETERROR);
            LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance()).sendBroadcast(broadIntent);
            requestResult = new AppApi.AppApiResponse(e.getMessage() + "", null);
        }
        // Request and response are logged together after either outcome; on failure the response
        // part is the exception message.
        LogUtils.e(StringUtils.formatJson(reqStr + RESPONSE_TAG + rspResult));
        return requestResult;
    }

    /**
     * Asynchronous POST whose callback methods are run by xUtils; every value in params must be
     * non-null. Unlike postSync, no sign is added and the caller's map is left unchanged.
     */
    public void post(final String url, Map<String, Object> params,final XCallBack callBack) {
        RequestParams requestParams = new RequestParams(url);
        String paramsStr = "";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object>  _param :
                    params.entrySet()) {
                requestParams.addBodyParameter(_param.getKey(), _param.getValue().toString());
                paramsStr += _param.getKey() + " = " + _param.getValue() + "\n";
            }
        }
        requestParams.addBodyParameter("Version", "10.3.2");
        paramsStr += "Version = 10.3.2\n";

        if (!StringUtils.isEmpty(Config.getAccessToken())) {
            requestParams.addBodyParameter("Access_Token", Config.getAccessToken());
            paramsStr += "Access_Token = ***\n";
        }

        final String logParams = paramsStr;
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only the Result field is read, through AppUtils.getStrByJson; ReturnCode is not
                // examined here, unlike in netRequest.
                String msgResult = AppUtils.getStrByJson(result, "Result");
                AppApi.AppApiResponse requestResult = new AppApi.AppApiResponse(msgResult, result);
                LogUtils.e(REQUEST_TAG+url+ "\n" + logParams + RESPONSE_TAG + result);
                if (callBack != null) {
                    callBack.onSuccess(requestResult);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback is true when the exception came from our own onSuccess, so it is
                // not reported a second time; otherwise the error message is passed as the result
                // with no raw body.
                if (callBack != null && !isOnCallback) {
                    callBack.onSuccess(new AppApi.AppApiResponse(ex.getMessage() + "", null));
                }
            }

            // Cancellation triggers no XCallBack call, so a caller gets nothing for a cancelled
            // request.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Asynchronous GET mirroring post, with parameters in the query string.
     */
    public void get(final String url, Map<String, Object> params,final XCallBack callBack) {
        RequestParams requestParams = new RequestParams(url);
        String paramsStr = "";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> _param :
                    params.entrySet()) {
                requestParams.addQueryStringParameter(_param.getKey(), _param.getValue().toString());
                paramsStr += _param.getKey() + " = " + _param.getValue() + "\n";
            }
        }
        requestParams.addQueryStringParameter("Version", "10.3.2");
        paramsStr += "Version = 10.3.2\n";
        if (!StringUtils.isEmpty(Config.getAccessToken())) {
            requestParams.addQueryStringParameter("Access_Token", Config.getAccessToken());
            paramsStr += "Access_Token = ***\n";
        }
        final String logParams = paramsStr;
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String msgResult = AppUtils.getStrByJson(result, "Result");
                AppApi.AppApiResponse requestResult = new AppApi.AppApiResponse(msgResult, result);
                if (callBack != null) {
                    callBack.onSuccess(requestResult);
                }
                // Logging is skipped for UserApi.URL_USER_GETNEWVERSION and URL_ADD_LOG, and here
                // it happens after the callback, whereas post logs before calling back.
                if (!url.equals(UserApi.URL_USER_GETNEWVERSION) && !url.equals(UserApi.URL_ADD_LOG)) {
                    LogUtils.e(REQUEST_TAG + url+ "\n" + logParams + RESPONSE_TAG + result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callBack != null && !isOnCallback) {
                    callBack.onSuccess(new AppApi.AppApiResponse(ex.getMessage() + "", null));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }



    /**
     * Saves url into the file path destfileName; on success callBack.onSuccess receives null,
     * while on failure only a toast with the exception message is shown and the callback is not
     * called.
     */
    public void downloadImagesByUrl(final String destfileName, final String url, final XCallBack callBack) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(destfileName);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Tools.Toast_S("下载失败" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
