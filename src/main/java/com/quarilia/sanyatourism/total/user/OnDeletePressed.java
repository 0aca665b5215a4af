/*
 * Callback that receives the selected position when delete is pressed.
 */
package com.quarilia.sanyatourism.total.user;

interface OnDeletePressed {
    void onDeletePressed(int selectPosition);
}
