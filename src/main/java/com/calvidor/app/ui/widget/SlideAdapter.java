/*
 * Pager adapter serving a fixed pair of fragments handed to the constructor: position 0 gives the
 * first, position 1 the second, and getCount pins the pager to those two pages.
 */
package com.calvidor.app.ui.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class SlideAdapter extends FragmentStatePagerAdapter {

    private Fragment firstFragment , secondFragment;

    public SlideAdapter(FragmentManager fragmentManager , Fragment firstFragment , Fragment secondFragment){
        super(fragmentManager);
        this.firstFragment = firstFragment;
        this.secondFragment = secondFragment;
    }

    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = firstFragment;
                break;
            case 1:
                fragment = secondFragment;
                break;
            // Not reached while getCount returns 2; a blank Fragment is returned here rather than
            // null.
            default  :
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
