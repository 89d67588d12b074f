/*
 * Package-private callback with one method, passing a clicked button's position.
 */
package com.calvidor.app.ui;

interface OnClickButtonListener {

    void onClickButton(int position);
}
