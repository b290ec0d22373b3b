/*
 * Page shown after a failed portrait capture; the host activity wires its single button through
 * setBtnListener.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/**
 * 人像采集失败, 按钮重新采集
 */
public class LvdtFailPage extends BasePage {

    public LvdtFailPage(Context context) {
        super(context, R.layout.wa_page_lvdt_fail);
    }

    public void setBtnListener(View.OnClickListener listener) {
        findViewById(R.id.btn).setOnClickListener(listener);
    }
}
