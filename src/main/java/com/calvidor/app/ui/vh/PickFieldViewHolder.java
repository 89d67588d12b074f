/*
 * Fills one training-field row with its name and checkbox state. A tap on the row reports the
 * field and its position to a ListItemClickListener, which decides the new checked state.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.ui.base.ViewHolder;

public class PickFieldViewHolder extends ViewHolder {
    @ViewById(R.id.field_name) private TextView mFieldName;
    @ViewById(R.id.select) private CheckBox mSelect;
    @ViewById(R.id.list_item) private LinearLayout mListItem;

    public PickFieldViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final TrainField trainField, boolean state, final ListItemClickListener listItemClickListener) {
        mFieldName.setText(trainField.getName());
        // Only mirrors the state the caller passes in. The checkbox is not changed here when the
        // row is tapped.
        mSelect.setChecked(state);
        mListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPosition is read at tap time, not bind time, so the reported position is the
                // row's current one.
                listItemClickListener.onItemClick(trainField, getPosition());
            }
        });
    }

//    内部接口类
    public interface ListItemClickListener {
        /**
         * Receives the tapped field and its adapter position.
         */
        void onItemClick(TrainField t, int position);
    }
}
