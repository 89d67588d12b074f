/*
 * Fills one product row of a list: the title and description views get the product's text, and the
 * row's background drawable is chosen by matching the product's color string against four fixed
 * hex values. The annotated views are bound through ViewById, so bind only sets content; a null
 * product leaves the row as it was.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.Product;
import com.calvidor.app.ui.base.ViewHolder;

public class ProductViewHolder extends ViewHolder {

    public static final String TAG = ProductViewHolder.class.getSimpleName();

    @ViewById(R.id.item_layout) private LinearLayout mItemLayout;
    @ViewById(R.id.product_title) private TextView mProductTitle;
    @ViewById(R.id.product_describe) private TextView mProductDescribe;

    public ProductViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Product product) {
        if(product != null) {
            mProductTitle.setText(product.getTitle());
            mProductDescribe.setText(product.getDescription());
            // The match is an exact, case-sensitive string comparison. A color outside the four
            // listed leaves the row's background unchanged.
            if(product.getColor().equals("#EE6439")) {
                mItemLayout.setBackgroundResource(R.drawable.product_list_item_orange);
            } else if(product.getColor().equals("#967ADC")) {
                mItemLayout.setBackgroundResource(R.drawable.product_list_item_purple);
            }else if(product.getColor().equals("#4A89DC")) {
                mItemLayout.setBackgroundResource(R.drawable.product_list_item_blue);
            }else if(product.getColor().equals("#8CC152")) {
                mItemLayout.setBackgroundResource(R.drawable.product_list_item_green);
            }
        }
    }

}
