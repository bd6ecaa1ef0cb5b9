/*
 * Stand-in for com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback (material colour
 * picker dialog), which is not served. Receives the colour the user confirmed.
 */
package com.pes.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback {

    void onColorChosen(int color);
}
