package com.calvidor.app.ui.base.bookingFragment;

import cn.blankapp.widget.ListAdapter;

/**
 * The list fragment base that BaseBookListFragment builds on.
 */
public abstract class ListBookFragment<VH extends ListAdapter.ViewHolder, Data, Progress, Result>
        extends cn.blankapp.app.simple.ListFragment<VH, Data, Progress, Result> {
}
