/*
 * Result page whose text and seal image are set after construction by setAuth66Result; the hosting
 * activity supplies the button action.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/**
 * 认证结果: resStr 首字符为 '0' 显示成功, 否则失败
 */
public class AuthResultPage extends BasePage {

    public AuthResultPage(Context context) {
        super(context, R.layout.wa_page_auth_result);
    }

    public void setAuth66Result(String resStr) {
        // A null or empty resStr counts as failure instead of throwing. For example, "0..." passes
        // and "1..." fails.
        boolean pass = !TextUtils.isEmpty(resStr) && resStr.charAt(0) == '0';
        ((TextView) findViewById(R.id.tv_first)).setText(pass ? "成功" : "失败");
        ((ImageView) findViewById(R.id.img_result)).setImageResource(pass ? R.drawable.img_seal_success : R.drawable.img_seal_fail);
    }

    public void setBtnListener(View.OnClickListener listener) {
        findViewById(R.id.btn).setOnClickListener(listener);
    }
}
