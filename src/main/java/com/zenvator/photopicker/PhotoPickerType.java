/*
 * Passed to the picker as an extra through PhotoPickerIntent.setSelectType.
 */
package com.zenvator.photopicker;

/** What the picked photo is for: AVATAR crops it square and uploads it before returning. */
public enum PhotoPickerType {
    AVATAR
}
