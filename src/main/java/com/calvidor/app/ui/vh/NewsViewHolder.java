/*
 * Holds a news row view and binds no fields.
 */
package com.calvidor.app.ui.vh;

import android.view.View;

import com.calvidor.app.ui.base.ViewHolder;

public class NewsViewHolder extends ViewHolder {

    public NewsViewHolder(View itemView) {
        super(itemView);
    }
}
