/*
 * Tests for OpenamAPI's shared login state and token refresh, each run against the stub server,
 * plus checks on the request parameter classes and GetInfoResp. Logins go through TestAccounts,
 * and state is read back through OpenamAPI's static accessors. The refresh helper blocks until
 * either callback fires. The parameter tests put a password full of reserved characters through
 * toUrlQuery and decode it the way a server would.
 */
package com.g4b.shiminrenzheng.openam;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenRespHandle;
import com.g4b.shiminrenzheng.openam.model.AccessTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.CertLoginRequestParam;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.openam.model.GetInfoResp;
import com.g4b.shiminrenzheng.openam.model.IdCardInformationLoginRequestParam;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenResp;
import com.g4b.unifysdk.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's OAuth layer: user state, token refresh, request parameters and the user-info reply. */
@RunWith(RobolectricTestRunner.class)
public class OpenamTest {

    /**
     * Each special character would change a form query if left raw. '&' splits pairs, '=' splits
     * name from value, '+' decodes to a space, and '%' starts an escape.
     */
    private static final String PASSWORD = "pa&ss=wo+rd%";

    @Test
    public void loginFillsTheUserState() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc12345");
        TestAccounts.appLogin(mobile, "abc12345");
        assertTrue(OpenamAPI.logined());
        assertEquals(mobile, OpenamAPI.mobileNum());
    }

    @Test
    public void refreshSetsANewDeadline() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc12345");
        TestAccounts.sdkLogin(mobile, "abc12345");   // the SDK's login keeps no deadline for the app
        // The refresh is what sets the deadline, so authed() is only checked after it.
        refresh(OpenamAPI.getInstance(), new RefreshTokenRequestParam());
        assertTrue(OpenamAPI.authed());
    }

    @Test
    public void refreshSendsTheConfiguredClient() throws Exception {
        TestSupport.server();
        // A custom OpenamConfig with its own client id and secret. The test expects refreshToken
        // to copy them into the parameter object it was given.
        OpenamAPI api = new OpenamAPI(new OpenamConfig() {
            public String getGetway() {
                return OpenamAPI.readBaseApi();
            }

            public String getClientId() {
                return "app-client";
            }

            public String getClientSecret() {
                return "app-secret";
            }
        });
        RefreshTokenRequestParam param = new RefreshTokenRequestParam();
        refresh(api, param);
        assertEquals("app-client", param.getClient_id());
        assertEquals("app-secret", param.getClient_secret());
    }

    @Test
    public void userInfoIsNotLogged() {
        new GetInfoResp().fromJson("{\"unify_auth_result\":{\"real_name_info\":{\"ident_cert_no\":\"110101199001011237\","
                + "\"user_real_name\":\"张三\",\"mobile\":\"13900000001\"},\"unify_user_info\":{\"unify_uuid\":\"u1\","
                + "\"uni_user_acc\":\"a1\",\"real_name_verified\":\"1\",\"real_man_verified\":\"1\"}}}");
        // Every captured log line is checked for the ID number, and the failing line itself is
        // used as the assertion message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("110101199001011237"));
        }
    }

    @Test
    public void accessTokenPasswordKeepsReservedCharacters() throws Exception {
        AccessTokenRequestParam param = new AccessTokenRequestParam();
        param.setUsername("13900000001");
        param.setPassword(PASSWORD);
        param.setScope("sn");
        assertEquals(PASSWORD, value(param.toUrlQuery(), "password"));
    }

    @Test
    public void certLoginPasswordKeepsReservedCharacters() throws Exception {
        CertLoginRequestParam param = new CertLoginRequestParam();
        param.setUsername("13900000001");
        param.setPassword(PASSWORD);
        param.setScope("sn");
        assertEquals(PASSWORD, value(param.toUrlQuery(), "password"));
    }

    @Test
    public void idCardLoginPasswordKeepsReservedCharacters() throws Exception {
        IdCardInformationLoginRequestParam param = new IdCardInformationLoginRequestParam();
        param.setUsername("110101199001011237");
        param.setPassword(PASSWORD);
        param.setScope("sn");
        assertEquals(PASSWORD, value(param.toUrlQuery(), "password"));
    }

    /** The value of a form-encoded query's parameter, as a server decodes it. */
    static String value(String query, String name) throws Exception {
        // Splits on '&', then on the first '=' of each pair. e > 0 skips pairs with no '=' or an
        // empty name, and null means the name is absent. Example: "a=1&password=pa%26ss" gives
        // "pa&ss" for "password".
        for (String pair : query.split("&")) {
            int e = pair.indexOf('=');
            if (e > 0 && pair.substring(0, e).equals(name)) {
                return URLDecoder.decode(pair.substring(e + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void refresh(OpenamAPI api, RefreshTokenRequestParam param) throws Exception {
        // A one-element array lets the anonymous handler set the flag. Success and error both end
        // the wait, so callers assert the outcome themselves.
        final boolean[] done = new boolean[1];
        api.refreshToken(RuntimeEnvironment.getApplication(), param, new RefreshTokenRespHandle() {
            @Override
            public void onSucc(RefreshTokenResp refreshTokenResp) {
                done[0] = true;
            }

            @Override
            public void onError(ErrorResp errorResp) {
                done[0] = true;
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }
}
