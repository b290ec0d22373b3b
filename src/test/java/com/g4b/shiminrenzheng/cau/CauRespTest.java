/*
 * Feeds raw CAU reply JSON to each response type's fromJson. A resultCode of "0", or no resultCode
 * at all, must yield an ErrorResp that keeps the server's code and msg. A resultCode of "1" yields
 * the typed reply with its fields read.
 */
package com.g4b.shiminrenzheng.cau;

import com.g4b.shiminrenzheng.cau.model.ApplyCertResp;
import com.g4b.shiminrenzheng.cau.model.BaseResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.cau.model.GetCertListResp;
import com.g4b.shiminrenzheng.cau.model.RealManChannelResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The CAU replies as the server sends them: its failure code and message reach the caller. */
@RunWith(RobolectricTestRunner.class)
public class CauRespTest {

    @Test
    public void applyCertFailureKeepsTheServerMessage() {
        BaseResp resp = new ApplyCertResp().fromJson("{\"resultCode\":\"0\",\"msg\":\"姓名与证件号码不一致\"}");
        assertEquals("姓名与证件号码不一致", ((ErrorResp) resp).getMsg());
    }

    @Test
    public void certListFailureKeepsTheServerMessage() {
        BaseResp resp = new GetCertListResp().fromJson("{\"resultCode\":\"0\",\"msg\":\"登录已失效，请重新登录\"}");
        assertEquals("0", ((ErrorResp) resp).getResultCode());
        assertEquals("登录已失效，请重新登录", ((ErrorResp) resp).getMsg());
    }

    @Test
    public void realManChannelReadsSourceAsTextAndFailureWithoutIt() {
        // source arrives as the string "2" and is returned as text.
        BaseResp resp = new RealManChannelResp().fromJson("{\"resultCode\":\"1\",\"msg\":\"获取成功\",\"source\":\"2\"}");
        assertEquals("2", ((RealManChannelResp) resp).getSource());
        resp = new RealManChannelResp().fromJson("{\"resultCode\":\"0\",\"msg\":\"未知的认证类别\"}");
        assertEquals("未知的认证类别", ((ErrorResp) resp).getMsg());
    }

    @Test
    public void realManChannelWithoutResultCodeIsAnError() {
        // source is present here, as the number 1, but with no resultCode the reply is still an
        // ErrorResp.
        assertTrue(new RealManChannelResp().fromJson("{\"msg\":\"系统繁忙\",\"source\":1}") instanceof ErrorResp);
    }
}
