/*
 * Item-view holder type that the base list classes require of subclasses.
 */
package com.calvidor.app.ui.base;

import android.view.View;

import cn.blankapp.widget.ListAdapter;

public class ViewHolder extends ListAdapter.ViewHolder {

	public ViewHolder(View itemView) {
		super(itemView);
	}

}
