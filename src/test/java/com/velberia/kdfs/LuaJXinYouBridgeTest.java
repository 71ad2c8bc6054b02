/*
 * Tests the 360 login path. Each test runs the OpenApiServer stub with one token-to-user pair,
 * starts Kdfs, and calls doXinYouLogin, which must open the 360 login screen. It then feeds login
 * results through Matrix.finishLogin and checks the toasts shown and the Lua calls made.
 */
package com.velberia.kdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.openapi.OpenApiServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuaJXinYouBridgeTest {
    private OpenApiServer openApi;
    private Kdfs kdfs;

    @Before
    public void startKdfsAndTheOpenApi() throws Exception {
        openApi = new OpenApiServer(Collections.singletonMap("token-7", "360-user-42"));
        kdfs = Robolectric.buildActivity(Kdfs.class).setup().get();
    }

    @After
    public void stopTheOpenApi() {
        openApi.stop();
    }

    @Test
    public void loginGivesLuaTheOpenApiUserId() throws Exception {
        LuaJXinYouBridge.doXinYouLogin();
        Intent login = shadowOf(kdfs).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry function code 257 and screen_orientation set to true.
        assertEquals(257, login.getIntExtra("function_code", 0));
        assertTrue(login.getBooleanExtra("screen_orientation", false));

        Matrix.finishLogin("{\"errno\":0,\"data\":{\"access_token\":\"token-7\",\"user_login_res\":{\"data\":"
                + "{\"accessinfo\":{\"user_me\":{\"id\":\"login-id\",\"name\":\"Ann\"}}}}}}");
        assertEquals("Ann", ShadowToast.getTextOfLatestToast());
        // Lua must receive the id answered by the open API for token-7, not the login result's own
        // id "login-id". awaitCall is used because that call comes from a worker thread.
        assertEquals("XinYouCallBackSuccess(360-user-42)", Lua.awaitCall("XinYouCallBackSuccess"));
    }

    @Test
    public void aCancelOrAMissingTokenOrUserTellsThePlayerOnly() {
        LuaJXinYouBridge.doXinYouLogin();
        // A result without errno counts as cancelled, and its raw JSON is shown as the toast.
        String cancelled = "{\"data\":{\"access_token\":\"token-7\"}}";
        Matrix.finishLogin(cancelled);
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());

        Matrix.finishLogin("{\"errno\":0,\"data\":{}}");
        assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
        // A result with errno 0 but no token, or a token but no user_me, must toast the same
        // failure text. All three results therefore give three toasts and no Lua call.
        Matrix.finishLogin("{\"errno\":0,\"data\":{\"access_token\":\"token-7\"}}");
        assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(Lua.calls().isEmpty());
    }
}
