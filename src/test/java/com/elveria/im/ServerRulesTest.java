/*
 * Checks BaseAction's two pure parts against the test server's domains: building request URLs and
 * turning a JSON answer into a response object. URL building is reached through an anonymous
 * subclass because the getURL methods are called from inside it. Each handler fills the response
 * object passed to it and returns it for a well-formed answer, keeps the error code and message
 * otherwise, and returns null for input it cannot use.
 */
package com.elveria.im;

import com.elveria.im.server.BaseAction;
import com.elveria.im.server.response.CheckWalletPsw;
import com.elveria.im.server.response.LoginResponse;
import com.elveria.im.server.response.NormalResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** BaseAction: URL joining and the answer handlers of the app server (200) and the wallet server (0). */
public class ServerRulesTest extends AppTest {

    @Test
    public void urlsJoinDomainPathAndSegmentsWithOneSlash() {
        final String appDomain = server.appDomain();
        final String walletDomain = server.walletDomain();
        // An instance initializer in an anonymous subclass runs the asserts as soon as the object
        // is built, with the URL builders in scope.
        new BaseAction(app) {
            {
                assertEquals(appDomain + "/user/login", getURL("user/login"));
                assertEquals(appDomain + "/group/20001/members", getURL2("group", "20001", "members"));
                // Trailing slashes on the segments still give a single slash between parts.
                assertEquals(appDomain + "/group/20001/members", getURL2("group/", "20001/", "members"));
                assertEquals(walletDomain + "/pay/check", getWalletURL("pay/check"));
                assertEquals(walletDomain + "/bank/list/10001", getWalletURL("bank/list", "10001"));
            }
        };
    }

    @Test
    public void handlersParseSuccessKeepErrorsAndRejectMalformedAnswers() {
        LoginResponse ok = (LoginResponse) BaseAction.handlerDataWith200(
                "{\"code\":200,\"message\":\"success\",\"result\":{\"id\":\"10001\",\"token\":\"t1\"}}", new LoginResponse());
        assertEquals(200, ok.getCode());
        assertEquals("t1", ok.getResult().getToken());
        LoginResponse refused = new LoginResponse();
        // On an error code the handler fills and returns the same object it was given, leaving the
        // result null.
        assertSame(refused, BaseAction.handlerDataWith200("{\"code\":1001,\"message\":\"密码错误\"}", refused));
        assertEquals(1001, refused.getCode());
        assertEquals("密码错误", refused.getMessage());
        assertNull(refused.getResult());
        // the wallet's success code is an error for an app-server call
        assertEquals(0, BaseAction.handlerDataWith200("{\"code\":0,\"message\":\"success\",\"data\":{}}", new NormalResponse()).getCode());

        CheckWalletPsw paid = (CheckWalletPsw) BaseAction.handlerDataWith0(
                "{\"code\":0,\"message\":\"success\",\"data\":{\"payProve\":7}}", new CheckWalletPsw());
        assertEquals(7, paid.getData().getPayProve());
        CheckWalletPsw wrong = (CheckWalletPsw) BaseAction.handlerDataWith0("{\"code\":1,\"message\":\"支付密码错误\"}", new CheckWalletPsw());
        assertEquals(1, wrong.getCode());
        assertEquals("支付密码错误", wrong.getMessage());
        assertNull(wrong.getData());

        // Null, empty, non-JSON, truncated, code-less and a bare code 500 each give null from both
        // handlers; the input is the assert message, so a failure names its case.
        for (String bad : new String[]{null, "", "<html>502 Bad Gateway</html>", "{\"code\":200,", "{\"message\":\"x\"}", "{\"code\":500}"}) {
            assertNull(bad, BaseAction.handlerDataWith200(bad, new NormalResponse()));
            assertNull(bad, BaseAction.handlerDataWith0(bad, new NormalResponse()));
        }
    }
}
