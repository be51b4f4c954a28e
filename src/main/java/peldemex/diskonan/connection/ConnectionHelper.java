package peldemex.diskonan.connection;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import peldemex.diskonan.database.TinyDB;
import peldemex.my.pushnotification.ApplicationConstants;

import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

/**
 * One request to the shop web service. A 2xx reply is parsed into the model's class and handed to
 * the listener on the main thread; any failure hands on null. The JVM property diskonan.server, when
 * set, replaces the server root of the URL.
 */
public class ConnectionHelper<T> {
    private static final String SERVER_ROOT = "https://ws.shop.example";
    Context context;
    String url;
    RequesMode mode;
    RequestListener listener;
    T model;
    RequestParams params;
    RequestHandle requestHandle;
    boolean cancelled = false;

    public ConnectionHelper(Context context, String url, RequesMode mode, RequestListener listener, T model) {
        this.context = context;
        this.url = url;
        this.mode = mode;
        this.listener = listener;
        this.model = model;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void execute() {
        cancelled = false;
        TinyDB tinyDB = new TinyDB(context);
        Authentication authentication = new Authentication(tinyDB.getString(ApplicationConstants.EMAIL_USER),
                StaticVariable.getUniquePsuedoID(), tinyDB.getString(StaticVariable.APP_ID));
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authentication", new Gson().toJson(authentication));
        // Callers encode their own query values; loopj's URL encoding would decode them first, so a
        // value holding "&" would split. Only what no URL may hold, such as spaces and "<", is
        // encoded here.
        client.setURLEncodingEnabled(false);
        String server = System.getProperty("diskonan.server");
        String target = Uri.encode(server == null ? url : url.replace(SERVER_ROOT, server), ":/?#[]@!$&'()*+,;=%");
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Object result = null;
                try {
                    if (statusCode >= 200 && statusCode < 300 && responseBody != null) {
                        result = new Gson().fromJson(new String(responseBody, StandardCharsets.UTF_8), model.getClass());
                    }
                } catch (Exception e) {
                    result = null;
                }
                finish(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                finish(null);
            }
        };
        switch (mode) {
            case Get:
                requestHandle = client.get(context, target, params, handler);
                break;
            case Delete:
                requestHandle = client.delete(context, target, null, params, handler);
                break;
            case Post:
                requestHandle = client.post(context, target, params, handler);
                break;
            case Put:
                requestHandle = client.put(context, target, params, handler);
                break;
        }
    }

    private void finish(Object result) {
        if (!cancelled) {
            listener.onFinish(result);
        }
    }

    public void cancelRequest() {
        cancelled = true;
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }
}
