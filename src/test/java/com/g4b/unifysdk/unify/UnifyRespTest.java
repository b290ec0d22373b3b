package com.g4b.unifysdk.unify;

import com.g4b.unifysdk.unify.caumodel.ChangePasswordResp;
import com.g4b.unifysdk.unify.caumodel.ErrorResp;
import com.g4b.unifysdk.unify.caumodel.FaceIdentityResp2;
import com.g4b.unifysdk.unify.openammodel.AccessTokenRequestParam;
import com.g4b.unifysdk.unify.openammodel.GetInfoResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SDK's replies and requests as the server sends and reads them. */
@RunWith(RobolectricTestRunner.class)
public class UnifyRespTest {

    @Test
    public void userInfoIsNotLogged() {
        new GetInfoResp().fromJson("{\"unify_auth_result\":{\"real_name_info\":{\"ident_cert_no\":\"110101199001011237\","
                + "\"user_real_name\":\"张三\",\"mobile\":\"13900000001\",\"ident_cert_type\":\"1\"},\"unify_user_info\":{"
                + "\"unify_uuid\":\"u1\",\"real_name_verified\":\"1\",\"real_man_verified\":\"1\",\"user_type\":\"1\"}}}");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("110101199001011237"));
        }
    }

    @Test
    public void changePasswordWithNumericCodeSucceeds() {
        assertTrue(new ChangePasswordResp().fromJson("{\"resultCode\":1,\"msg\":\"修改成功\"}") instanceof ChangePasswordResp);
    }

    @Test
    public void faceIdentityWithNumericCodeSucceeds() {
        assertTrue(new FaceIdentityResp2().fromJson("{\"resultCode\":1,\"msg\":\"核验完成\","
                + "\"gaAuthResult\":{\"ret_code\":0,\"error_msg\":\"\"}}") instanceof FaceIdentityResp2);
    }

    @Test
    public void faceIdentityWithoutRetCodeIsAnError() {
        assertTrue(new FaceIdentityResp2().fromJson("{\"resultCode\":\"1\",\"msg\":\"核验完成\","
                + "\"gaAuthResult\":{\"error_msg\":\"\"}}") instanceof ErrorResp);
    }

    @Test
    public void accessTokenPasswordKeepsReservedCharacters() throws Exception {
        AccessTokenRequestParam param = new AccessTokenRequestParam();
        param.setUsername("user@gzemail.cn");
        param.setPassword("pa&ss=wo+rd%");
        param.setScope("sn");
        String password = null;
        for (String pair : param.toUrlQuery().split("&")) {
            if (pair.startsWith("password=")) {
                password = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
        }
        assertEquals("pa&ss=wo+rd%", password);
    }
}
