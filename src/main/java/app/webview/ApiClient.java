package app.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.okegaspaymentgo.app.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form params to the server. The answer reaches the callback on the main thread, so
 * callbacks may touch views.
 */
public class ApiClient {
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context) {
        this.context = context;
    }

    public void request(String url, Map<String, String> params, ApiCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) body.add(param.getKey(), param.getValue());
        Request request = new Request.Builder().url(url).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callback.onError(context.getString(R.string.api_connection_error)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String text = r.body().string();
                    if (r.isSuccessful()) handler.post(() -> callback.onSuccess(text));
                    else handler.post(() -> callback.onError(context.getString(R.string.api_server_error, r.code())));
                } catch (IOException e) {
                    handler.post(() -> callback.onError(context.getString(R.string.api_connection_error)));
                }
            }
        });
    }

    public interface ApiCallback {
        /** The reply body of a successful (2xx) request. */
        void onSuccess(String response);

        /** A readable text of what went wrong: no connection, or the server's error status. */
        void onError(String error);
    }
}
