/*
 * Fills a function tile with the config's icon, loaded by URL, and its name. A null item leaves
 * both views unchanged.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.Config;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.ViewUtils;

public class FunctionViewHolder extends ViewHolder {
    @ViewById(R.id.config_img) private ImageView mConfigImg;
    @ViewById(R.id.config_content) private TextView mConfigContent;

    public FunctionViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Config item) {
        if(item !=null){
            ViewUtils.setImageUrl(item.getIcon(),mConfigImg);
            mConfigContent.setText(item.getName());
        }
    }
}
