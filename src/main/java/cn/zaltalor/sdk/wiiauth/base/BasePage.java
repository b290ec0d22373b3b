/*
 * A FrameLayout page that inflates its layout into itself during construction, so subclasses can
 * call findViewById right after super().
 */
package cn.zaltalor.sdk.wiiauth.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * BasePageActivity 中显示的一页, 内容来自 layoutId 的布局
 */
public class BasePage extends FrameLayout {

    public BasePage(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }
}
