/*
 * Passed to the picker as an extra through PhotoPickerIntent.setSelectMode.
 */
package com.zenvator.photopicker;

/** How many photos the picker returns: one (it closes on the first tap) or several. */
public enum SelectMode {
    SINGLE, MULTI
}
