/*
 * Holds a progress row. Its bind sets nothing, so only the base ViewHolder setup runs.
 */
package com.calvidor.app.ui.vh;

import android.view.View;

import com.calvidor.app.model.Progress;
import com.calvidor.app.ui.base.ViewHolder;

/**
 * Holds a progress row. Its bind sets nothing, so only the base ViewHolder setup runs.
 */
public class MyProgressViewHolder extends ViewHolder {

    public MyProgressViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Progress progress) {

    }
}
