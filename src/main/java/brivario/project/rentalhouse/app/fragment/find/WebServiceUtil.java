/*
 * Runs a SOAP request on a background thread and hands the outcome back through a Handler to a
 * caller-supplied callback. WebService stores the callback in a field, builds the request from the
 * method name and parameter map, and posts it to the address returned by Config.server. The worker
 * sends a message with what=1 and the response, or what=-1 and the error text, and the handler
 * turns that into onSuccess or onFailure. The callback is a single field, so a second call made
 * before the first finishes also redirects the first call's result to the newer callback.
 */
package brivario.project.rentalhouse.app.fragment.find;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.Config;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class WebServiceUtil {
    private WebServiceCallBack webServiceCallBack;

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            // Only what=1 counts as success; every other code is routed to onFailure.
            if (message.what == 1)
                webServiceCallBack.onSuccess(message.obj);
            else
            {
                // A failure message object that is null reaches no callback.
                if (message.obj != null)
                    webServiceCallBack.onFailure(message.obj.toString());
            }
        }
    };

    public void WebService(final String url,
                           final String WS_MethodName,
                           final Map<String, Object> parameters,
                           final WebServiceCallBack webServiceCallBack) {
        this.webServiceCallBack = webServiceCallBack;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String WS_Url = Config.server(url);
                    String WS_NameSpace = "http://tempuri.org/";

                    SoapObject rpc = new SoapObject(WS_NameSpace, WS_MethodName);
                    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                        // Keys and values that StringUtils.isEmpty reports as empty are sent as an
                        // empty string rather than being dropped.
                        rpc.addProperty(StringUtils.isEmpty(entry.getKey()) ? "" : entry.getKey(), StringUtils.isEmpty(entry.getValue()) ? "" : entry.getValue());
                    }
                    // SOAP 1.1
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(WS_Url);
                    //调用webservice
                    androidHttpTransport.call(WS_NameSpace + WS_MethodName, envelope);
                    Object obj = envelope.getResponse();
                    msg.what = 1;
                    msg.obj = obj;
                } catch (Exception e) {
                    msg.what = -1;
                    // Uses toString when an exception has no message, so onFailure receives
                    // non-null text.
                    msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                } finally {
                    // Sending from finally means a message is posted whether the call returned or
                    // threw.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    public interface WebServiceCallBack {
        public void onSuccess(Object result);

        public void onFailure(String strMsg);
    }
}
