/*
 * Binds one hospital row showing name, address and distance, and hides the distance when it is
 * zero.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.Hospital;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.ViewUtils;

public class HospitalViewHolder extends ViewHolder {

    @ViewById(R.id.name)
    private TextView name;

    @ViewById(R.id.address)
    private TextView address;

    @ViewById(R.id.distance)
    private TextView distance;

    public HospitalViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Hospital data) {
        name.setText(data.getName());
        address.setText(data.getAddress());
        // Prints one decimal followed by the kilometre unit, e.g. 2.345 becomes "2.3公里".
        distance.setText(String.format("%1$.1f公里", data.getDistance()));
        // Hidden only when the distance is exactly zero.
        ViewUtils.setGone(distance, data.getDistance() == 0);
    }
}
