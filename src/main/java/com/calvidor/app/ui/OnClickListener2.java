package com.calvidor.app.ui;

/**
 * Callback that receives the position of the clicked button.
 */
interface OnClickListener2 {

    void onClickButton(int position);
}
