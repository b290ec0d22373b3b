/*
 * Adds nothing to SeekBar; its only constructor takes attributes, so it can be inflated from
 * layout XML but not created from a Context alone.
 */
package com.g4b.unifysdk.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 图片验证码的滑块（create_authcode_dialog 中的 sb_progress）
 */
public class VerificationSeekBar extends SeekBar {

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
