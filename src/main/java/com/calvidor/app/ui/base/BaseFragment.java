package com.calvidor.app.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.blankapp.annotation.ViewInjector;

/**
 * Base of the app's fragments: fills @ViewById fields from the view once it is created.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewInjector.inject(this, view);
    }
}
