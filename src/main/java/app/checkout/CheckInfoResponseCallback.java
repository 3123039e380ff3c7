/*
 * Handles each response to a check-info request made by CheckoutFlow.CheckInfoPanel and decides
 * whether to draw the result, ask again or give up. A finished check is drawn through the panel's
 * showCheckResult. A pending check schedules the panel's requestCheckInfo again one second later.
 * Every other outcome hides the panel's layout and stops its elapsed-seconds timer. The callback
 * reads elapsedSeconds, timeoutSeconds and the request key straight from the shared panel object,
 * so the callback and the panel together form one polling loop.
 */
package app.checkout;

import android.os.Handler;
import android.view.View;

import app.webview.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CheckInfoResponseCallback implements ApiClient.ApiCallback {

    /**
     * Panel whose views, timer and request this callback reads and updates; requestCheckInfo makes
     * a new callback for each request.
     */
    final CheckoutFlow.CheckInfoPanel panel;

    CheckInfoResponseCallback(CheckoutFlow.CheckInfoPanel panel) {

        this.panel = panel;
    }

    @Override
    public void onError(String error) {

        panel.checkInfoLayout.setVisibility(View.GONE);
        panel.stopTimer();
    }

    @Override
    public void onSuccess(String result) {

        // elapsedSeconds is still 0 only if the panel's startCheck never ran, since startCheck
        // sets it to 1 and its timer only adds to it; such a response just hides the panel.
        if (panel.elapsedSeconds != 0) {

            try {
                JSONObject responseObject = new JSONObject(result);
                if (responseObject.getBoolean("success")) {
                    // The server nests the answer under the request's own key, the same key
                    // requestCheckInfo used to build the parameter names; without it the check
                    // counts as failed.
                    if (responseObject.has(panel.checkInfoRequest.getKey())) {
                        JSONObject dataObject = responseObject.getJSONObject(
                                panel.checkInfoRequest.getKey()
                        );

                        if (dataObject.getBoolean("success")) {

                            // A results array wins over a result string. A missing result key
                            // makes getString throw, and the catch below turns that into a hidden
                            // panel.
                            if (dataObject.has("results")
                                    && dataObject.get("results") instanceof JSONArray
                            ) {

                                panel.showCheckResult(dataObject.getJSONArray("results"));
                            } else if (!dataObject.getString("result").isEmpty()) {
                                panel.showCheckResult(dataObject.getString("result"));
                            } else {
                                // An empty result means the check is still pending. The server may
                                // send its own timeout; otherwise the panel's 30 seconds apply.
                                // Example: startCheck sets elapsedSeconds to 1 and its timer adds
                                // 1 at once and then each second, so with the 30 second limit
                                // polling ends about 28 seconds in.
                                final int timeout = dataObject.has("timeout") ?
                                        dataObject.getInt("timeout")
                                        : panel.timeoutSeconds;
                                if (panel.elapsedSeconds >= timeout) {
                                    panel.checkInfoLayout.setVisibility(View.GONE);
                                    panel.stopTimer();
                                } else {
                                    // Asks again after one second; each retry sends a new request
                                    // with a new callback.
                                    new Handler().postDelayed(() -> panel.requestCheckInfo(), 1000);
                                }
                            }
                        } else {
                            panel.checkInfoLayout.setVisibility(View.GONE);
                            panel.stopTimer();
                        }
                    } else {
                        panel.checkInfoLayout.setVisibility(View.GONE);
                        panel.stopTimer();
                    }
                } else {
                    panel.checkInfoLayout.setVisibility(View.GONE);
                    panel.stopTimer();
                }
            } catch (JSONException ignored) {
                panel.checkInfoLayout.setVisibility(View.GONE);
                panel.stopTimer();
            }
        } else {
            panel.checkInfoLayout.setVisibility(View.GONE);
            panel.stopTimer();
        }
    }
}
