/*
 * Robolectric tests of the Kdfs activity. Each test starts from a fresh Kdfs built and set up in
 * startKdfs, then calls Kdfs's static entry points and checks their visible effects: intents it
 * starts, answers read from shadowed connectivity, the WebviewActivity result handed back, and the
 * recorder held by MediaRecordFunc. Lua calls are read through Lua.calls, which first runs what
 * was posted to the main looper.
 */
package com.velberia.kdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class KdfsTest {
    private Kdfs kdfs;

    @Before
    public void startKdfs() {
        // setup() runs create, start and resume, so whatever Kdfs does on start has already
        // happened when each test begins.
        kdfs = Robolectric.buildActivity(Kdfs.class).setup().get();
    }

    @Test
    public void startReadsTheChannelCopiesTheFrameworkAndShowsTheGlView() throws Exception {
        assertEquals("360", Kdfs.getChannelId());
        // The path is relative to getFilesDir(); only the prefix of the UTF-8 text is checked, not
        // the whole copied file.
        File copied = new File(kdfs.getFilesDir(), "kdfs/res/source/framework/framework.lua");
        assertTrue(new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8)
                .startsWith("-- Placeholder"));
        ViewGroup content = (ViewGroup) kdfs.findViewById(android.R.id.content);
        // The content view's first child must be the GL surface, so the test fails if any other
        // view is added ahead of it.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }

    /**
     * Covers every case of the expected result: wifi and mobile both up gives "1", so wifi wins;
     * mobile alone gives "2"; neither gives "0"; and a null NetworkInfo for mobile must also give
     * "0", not throw.
     */
    @Test
    public void netStatePrefersWifiThenMobile() {
        ConnectivityManager connectivity = (ConnectivityManager) kdfs.getSystemService(Context.CONNECTIVITY_SERVICE);
        setAvailable(connectivity, ConnectivityManager.TYPE_WIFI, true);
        setAvailable(connectivity, ConnectivityManager.TYPE_MOBILE, true);
        assertEquals("1", Kdfs.netState());
        setAvailable(connectivity, ConnectivityManager.TYPE_WIFI, false);
        assertEquals("2", Kdfs.netState());
        setAvailable(connectivity, ConnectivityManager.TYPE_MOBILE, false);
        assertEquals("0", Kdfs.netState());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("0", Kdfs.netState());
    }

    /**
     * Builds a NetworkInfo whose state, isAvailable and isConnected all follow the flag, with
     * subtype 0, and installs it for the given network type.
     */
    private static void setAvailable(ConnectivityManager connectivity, int type, boolean available) {
        shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                available ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, available, available));
    }

    @Test
    public void loadUrlOpensTheBrowserOrTheWebviewWhoseReturnTellsLua() {
        String url = "http://127.0.0.1/notice.html";
        ShadowActivity shadowKdfs = shadowOf(kdfs);

        // With true the url must go to an external ACTION_VIEW intent, whose data string is the
        // url itself.
        Kdfs.loadUrl(url, true);
        Intent browser = shadowKdfs.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        Kdfs.loadUrl(url, false);
        // With false the page must be opened for a result under request code 10086.
        ShadowActivity.IntentForResult started = shadowKdfs.getNextStartedActivityForResult();
        assertEquals(10086, started.requestCode);
        // The started intent is reused, so WebviewActivity reads the url from its extras exactly
        // as it would on a device.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, started.intent).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        web.findViewById(R.id.buttonReturn).performClick();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // receiveResult matches the intent to the recorded request code and feeds
        // Kdfs.onActivityResult, which must produce exactly one Lua call.
        shadowKdfs.receiveResult(started.intent, shadowOf(web).getResultCode(), null);
        assertEquals("WebOver(success)", String.join(",", Lua.calls()));
    }

    @Test
    public void aWebviewClosedOtherwiseTellsLuaNothing() {
        Kdfs.loadUrl("http://127.0.0.1/notice.html", false);
        Intent intent = shadowOf(kdfs).getNextStartedActivityForResult().intent;
        // A cancelled result, as from the back key, must reach Lua as no call at all.
        shadowOf(kdfs).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(Lua.calls().isEmpty());
    }

    @Test
    public void recordingWritesAmrFromTheMicrophoneAndReleases() {
        Kdfs.startRecord();
        // Reads the package-private recorder field directly; it is non-null only while recording.
        MediaRecorder recorder = MediaRecordFunc.getInstance().mMediaRecorder;
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowRecorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadowRecorder.getOutputFormat());
        assertEquals(AudioFileFunc.getAMRFilePath(), shadowRecorder.getOutputPath());

        // A second start while recording must keep the same recorder rather than open another.
        Kdfs.startRecord();
        assertSame(recorder, MediaRecordFunc.getInstance().mMediaRecorder);

        Kdfs.stopRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertNull(MediaRecordFunc.getInstance().mMediaRecorder);
        // A stop while idle returns early because the field is already null; the test passes as
        // long as this does not throw.
        Kdfs.stopRecord();
    }
}
