/*
 * Holds a list row's title, time and description text views.
 */
package com.g4b.shiminrenzheng.viewholder;

import android.widget.TextView;

/**
 * 代签列表研究项
 */

public class SignViewHolder {
    public TextView mTitle;
    public TextView mTime;
    public TextView mDescript;
}
