/*
 * Single-method callback, so it can be written as a lambda.
 */
package com.zenvator.widget;

import android.view.View;

/**
 * Click on a view inside a list row: the view clicked and the row's position.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);
}
