/*
 * Holds an exam row. Its bind sets nothing, so only the base ViewHolder setup runs.
 */
package com.calvidor.app.ui.vh;

import android.view.View;

import com.calvidor.app.model.Examination;
import com.calvidor.app.ui.base.ViewHolder;

/**
 * Holds an exam row. Its bind sets nothing, so only the base ViewHolder setup runs.
 */
public class MyExamViewHolder extends ViewHolder {

    public MyExamViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Examination examination) {

    }
}
