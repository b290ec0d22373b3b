/*
 * Page shown after a successful capture; it decodes the portrait bytes into its avatar image.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/**
 * 人像采集成功, 显示采集的人像
 */
public class LvdtSuccPage extends BasePage {

    public LvdtSuccPage(Context context) {
        super(context, R.layout.wa_page_lvdt_succ);
    }

    /**
     * bytes must be non-null. Undecodable data gives a null bitmap, which leaves the image empty.
     */
    public void setAvatar(byte[] bytes) {
        ((ImageView) findViewById(R.id.img_avatar)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
