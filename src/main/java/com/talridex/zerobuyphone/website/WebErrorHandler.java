/*
 * Shows a server error message as a toast. The message is first parsed as JSON to take its
 * errorMsg value; if that fails, errorMsg is cut out of a key=value text form, or the whole
 * message is shown.
 */
package com.talridex.zerobuyphone.website;

import android.content.Context;

import com.talridex.zerobuyphone.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络错误处理
 */
public class WebErrorHandler {
    public static final String ERROR_MSG = "errorMsg";
    public static final String ERROR_CODE = "errorCode";
    public static final String REQUEST_ID = "requestId";

    public static void handleErrorMessage(String message, Context context) {
        try {
            JSONObject errorMessageJSON = new JSONObject(message);
            // A JSON object without errorMsg also lands in the catch, because getString throws
            // JSONException, and then its raw text is shown.
            Util.toastMessage(errorMessageJSON.getString(ERROR_MSG), context);
        } catch (JSONException e) {
            // Example: {errorCode=E1, errorMsg=Card invalid, requestId=9} splits on errorMsg= and
            // then on ", requestId=", which yields Card invalid. Text without errorMsg= is shown
            // unchanged.
            if (message.contains(ERROR_MSG + "=")) {
                message = message.split(ERROR_MSG + "=")[1].split(", "
                        + REQUEST_ID + "=")[0];
            }
            Util.toastMessage(message, context);
        }
    }

}
