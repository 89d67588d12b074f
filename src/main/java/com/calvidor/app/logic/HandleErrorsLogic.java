package com.calvidor.app.logic;

import android.app.Activity;
import android.content.Context;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;

import retrofit.RetrofitError;

public class HandleErrorsLogic {

    /**
     * The context must be an Activity, because it is cast for every toast; any other Context
     * throws ClassCastException.
     */
    public static void def(Context context, Exception e) {
        if(e instanceof RetrofitError) {
            RetrofitError error = ((RetrofitError) e);
            switch (error.getKind()) {
                case NETWORK:
                    Toaster.showShort((Activity) context, R.string.network_not_connected);
                    break;
                case CONVERSION:
                    Toaster.showShort((Activity) context, R.string.json_parser_failed);
                    break;
                case HTTP:
                    // HTTP errors show a longer toast with the response status code filled into
                    // the message.
                    Toaster.showLong((Activity) context,
                            context.getString(R.string.http_status_code_error, error.getResponse().getStatus()));
                    break;
                case UNEXPECTED:
                    Toaster.showShort((Activity) context, error.getCause().getMessage());
                    break;
            }
        } else {
            // Exceptions other than RetrofitError show their own message.
            String message = e.getMessage();
            Toaster.showShort((Activity) context, message);
        }
    }
}
