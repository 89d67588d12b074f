/*
 * Turns a failed request's exception into a toast. For a RetrofitError the kind of failure picks
 * the text; for any other exception the exception's own message is shown.
 */
package com.calvidor.app.logic;

import android.content.Context;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;

import retrofit.RetrofitError;

public class HandleErrorsLogic {

    /**
     * Shows a toast that tells what went wrong with a request.
     */
    public static void def(Context context, Exception e) {
        if(e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) e;
            switch (error.getKind()) {
                case NETWORK:
                    // NETWORK means no response arrived, so a fixed "not connected" string is
                    // shown.
                    Toaster.showShort(context, R.string.network_not_connected);
                    break;
                case CONVERSION:
                    Toaster.showShort(context, R.string.json_parser_failed);
                    break;
                case HTTP:
                    // HTTP failures get the longer toast, with the response's status code put into
                    // the format string; a status of 500 shows 500 in the text.
                    Toaster.showLong(context,
                            context.getString(R.string.http_status_code_error, error.getResponse().getStatus()));
                    break;
                case UNEXPECTED:
                    // UNEXPECTED shows the message of the underlying cause rather than the
                    // wrapper's.
                    Toaster.showShort(context, error.getCause().getMessage());
                    break;
            }
        } else {
            // Any exception that is not a RetrofitError shows its own message in a short toast.
            Toaster.showShort(context, e.getMessage());
        }
    }
}
