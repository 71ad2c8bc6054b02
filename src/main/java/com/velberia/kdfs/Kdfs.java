/*
 * Runs the game as a Cocos2d-x activity. onCreate starts the analytics, chat, plugin and login
 * SDKs, hands the activity to the three Lua bridge classes, reads the channel id from manifest
 * meta-data and unpacks the bundled framework assets into private storage. The activity keeps
 * itself in a static field so that static helpers called from Lua (network state, web pages,
 * recording) can reach it, which means onCreate must run before any of them. Login goes through
 * Matrix.execute with mLoginCallback, which parses the JSON result, fetches the user id over HTTP
 * on a worker thread and passes it to Lua on the GL thread. Lifecycle callbacks are forwarded to
 * PluginWrapper.
 */
package com.velberia.kdfs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.anysdk.framework.PluginWrapper;
import com.dataeye.DCAgent;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demos.utils.ProgressUtil;
import com.qihoo.gamecenter.sdk.demos.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.demos.utils.QihooUserInfoListener;
import com.qihoo.gamecenter.sdk.demos.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import io.rong.imlib.RongIMClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class Kdfs extends Cocos2dxActivity {
    /**
     * Set in onCreate and read by every static helper and by the asset copy; it stays null until
     * onCreate has run.
     */
    private static Cocos2dxActivity instance = null;
    /**
     * Cleared whenever a login result that is not a cancel arrives.
     */
    private boolean mIsInOffline = false;

    /* 360相关 */
    protected String mAccessToken = null;
    /**
     * Reset to null at the start of each login result that is not a cancel.
     */
    protected QihooUserInfo mQihooUserInfo;

    /**
     * Static, so getChannelId works without an instance. It stays null until InitChannel succeeds
     * and remains null if the package lookup throws.
     */
    protected static String mChannelId = null;

    static {
        // Runs when the class is initialised, so the native "game" library is loaded before any
        // instance's onCreate calls into the engine.
        System.loadLibrary("game");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets up the Cocos2d-x engine and GL view before any SDK is initialised.
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 统计sdk
        DCAgent.setReportMode(2);
        // The DCAgent initialisation is tagged with the "360" channel string.
        DCAgent.initConfig(Kdfs.this,
                "YOUR_DATAEYE_APP_ID", "360"); // appkey
        //聊天sdk
        RongIMClient.init(Kdfs.this);
        //AnySDK初始化实例类，第一步
        PluginWrapper.init(this);

        //初始化桥接类
        LuaJBridge.setContext(this);
        // Each bridge receives the activity as its context before Lua code can call into it.
        LuaJChannelBridge.setContext(this);
        LuaJXinYouBridge.setContext(this);

        //360初始化
        Matrix.init(this);

        // instance is assigned before InitChannel and InitAllRes, because InitAllRes builds its
        // paths through instance.
        instance = this;
        // The channel is read before the assets are unpacked, though neither step uses the other's
        // result.
        InitChannel();
        InitAllRes();
    }

    /**
     * Reads the "Channel" meta-data entry. getString returns null when the value was declared as a
     * number, so the method falls back to getInt: a numeric 360 becomes "360", and a missing key
     * gives getInt's default 0, which becomes "0".
     */
    private void InitChannel() {
        //获取渠道ID
        ApplicationInfo ai = null;
        try {
            ai = this.getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            String channel = ai.metaData.getString("Channel");
            if (channel == null) {
                channel = String.valueOf(ai.metaData.getInt("Channel"));
            }
            mChannelId = channel;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getChannelId() {
        return mChannelId;
    }

    /**
     * The directories are listed parent first because File.mkdir creates only the last path
     * segment. "/kdfs/res" can only be made after "/kdfs" exists.
     */
    private void InitAllRes() {
        ArrayList<String> dirs = new ArrayList<String>();
        dirs.add("/kdfs");
        dirs.add("/kdfs/res");
        dirs.add("/kdfs/res/copy");
        dirs.add("/kdfs/res/source");
        dirs.add("/kdfs/res/source/framework");
        dirs.add("/kdfs/res/source/Ui");
        dirs.add("/kdfs/res/source/Ui/ChatExpression");

        for (int i = 0; i < dirs.size(); i++) {
            String dirStr = dirs.get(i);
            String fullPath = instance.getFilesDir().getPath() + dirStr;
            File dir = new File(fullPath);
            // Existing directories are skipped, so the framework copy runs only on the run that
            // first creates that directory. Later runs keep the files that are already on disk.
            if (!dir.exists()) {
                dir.mkdir();

                if (dirStr.equals("/kdfs/res/source/framework")) {
                    // The asset path has no "/kdfs" prefix; copyFileOrDir adds it when building
                    // the target path.
                    copyFileOrDir("res/source/framework");
                }
            }
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface with no
        // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The plugin framework gets each lifecycle event along with the activity, the same way in
        // each of the callbacks below.
        PluginWrapper.onResume();

        DCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PluginWrapper.onPause();
        DCAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PluginWrapper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plugins see the result before the activity's own handling.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Together with request code 10086 from loadUrl, RESULT_OK tells Lua that the web page
            // finished.
            case RESULT_OK:
                switch (requestCode) {
                    case 10086:
                        // Posted to the GL thread so that the Lua call runs on the thread that
                        // owns the Lua state.
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("WebOver", "success");
                            }
                        });
                }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PluginWrapper.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        PluginWrapper.onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        PluginWrapper.onRestart();
        super.onRestart();
    }

    //获取网络状态
    public static String netState() {
        // Returns "1" for wifi, "2" for mobile and "0" for neither. Wifi wins when both are
        // available. getNetworkInfo returns null on devices without that network type, which
        // then counts as unavailable.
        String netState = "0";
        // Depends on instance, so this throws if called before onCreate.
        ConnectivityManager connMgr = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.isAvailable()) {
            netState = "1";
        } else if (mobile != null && mobile.isAvailable()) {
            netState = "2";
        } else {
            netState = "0";
        }
        return netState;
    }

    //加载web页面
    public static void loadUrl(String url, boolean onlyWeb) {
        // When onlyWeb is true, the URL opens in an external app through ACTION_VIEW and no result
        // comes back. Otherwise WebviewActivity is started with the URL under the "url" extra and
        // request code 10086, which onActivityResult matches.
        if (onlyWeb) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            instance.startActivity(browserIntent);
        } else {
            Intent i = new Intent();
            i.setClass(instance, WebviewActivity.class);
            Bundle b = new Bundle();
            b.putString("url", url);
            i.putExtras(b); //传递参数     
            instance.startActivityForResult(i, 10086);
        }
    }

    //开始录音
    public static void startRecord() {
        // The recorder calls are posted to the UI thread, so they run there whichever thread calls
        // this method.
        instance.runOnUiThread(new Runnable() {
            public void run() {
                MediaRecordFunc.getInstance().startRecordAndFile();
            }
        });
    }

    //停止录音
    public static void stopRecord() {
        // Stops through the same MediaRecordFunc.getInstance() call that startRecord uses.
        instance.runOnUiThread(new Runnable() {
            public void run() {
                MediaRecordFunc.getInstance().stopRecordAndFile();
            }
        });
    }

    /**
     * Copies an asset path recursively into filesDir + "/kdfs/". AssetManager.list returns an
     * empty array for a plain file, so such a path goes to copyFile. For example,
     * "res/source/framework/a.lua" ends up at <filesDir>/kdfs/res/source/framework/a.lua. An empty
     * asset directory also lists as empty and takes the copyFile branch.
     */
    private void copyFileOrDir(String path) {
        System.out.println("copyFileOrDir");
        AssetManager assets = getAssets();
        String assetNames[] = null;
        try {
            assetNames = assets.list(path);
            if (assetNames.length == 0) {
                copyFile(path);
            } else {
                // The target directory is created before its children are copied, so that copyFile
                // can open files inside it.
                String fullPath = getFilesDir().getPath() + "/kdfs/" + path;
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                for (int i = 0; i < assetNames.length; ++i) {
                    System.out.println(path + "/" + assetNames[i]);
                    copyFileOrDir(path + "/" + assetNames[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Streams one asset in 1 KB chunks and overwrites any existing target file. The finally block
     * closes whichever stream is still open when an exception interrupts the copy.
     */
    private void copyFile(String filename) {
        AssetManager assets = getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(filename);
            String newFileName = getFilesDir().getPath() + "/kdfs/" + filename;
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Each stream reference is nulled after a successful close, so the finally block does
            // not close it a second time.
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            // getMessage can be null, and Log.e rejects a null message. The error is only logged.
            Log.e("tag", String.valueOf(e.getMessage()));
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", "I/O Exception", e);
            }
        }
    }


    /**
     * Builds the intent that Matrix.execute runs in doSdkLogin. The extras are read by
     * ContainerActivity, and the orientation flag is passed through as given.
     */
    private Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", isLandScape);

        intent.putExtra("social_share_debug", true);

        return intent;
    }


    //向360请求用户信息
    private void getUserInfo(final QihooUserInfo info) {
        // Final, so the cancel listener can reach it: cancelling the progress dialog cancels the
        // pending request.
        final QihooUserInfoTask userInfoTask = QihooUserInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(this,
                R.string.get_user_title, R.string.get_user_message,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (userInfoTask != null) {
                            userInfoTask.doCancel();
                        }
                    }
                });
        String appkey = Matrix.getAppKey(this);
        userInfoTask.doRequest(this, mAccessToken, appkey,
                new QihooUserInfoListener() {

                    @Override
                    public void onGotUserInfo(QihooUserInfo userInfo) {
                        progress.dismiss();

                        // Only the id from the fetched record is copied into the caller's info
                        // before it is forwarded.
                        if ((userInfo != null) && userInfo.isValid()) {
                            info.setId(userInfo.getId());
                            Kdfs.this.onGotUserInfo(info);
                        } else {
                            Toast.makeText(Kdfs.this,
                                    "从应用服务器获取用户信息失败", Toast.LENGTH_LONG).show();
                        }
                    }

                });
    }

    //将用户信息传给lua
    private void onGotUserInfo(QihooUserInfo userInfo) {
        // Only the id reaches Lua. It is read before posting so that the runnable captures a final
        // string.
        final String userId = userInfo.getId();
        // Posted to the GL thread, so this can be called safely from the HTTP worker thread in
        // mLoginCallback.
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("XinYouCallBackSuccess", userId);
            }
        });
    }

    /**
     * Follows data.user_login_res.data.accessinfo.user_me. If any key along that path is missing
     * or the text is not JSON, getJSONObject throws, and the method returns null.
     */
    private QihooUserInfo parseUserInfoFromLoginResult(String loginRes) {
        QihooUserInfo info = null;
        try {
            JSONObject joRes = new JSONObject(loginRes);
            JSONObject joData = joRes.getJSONObject("data");
            JSONObject joLoginRes = joData.getJSONObject("user_login_res");
            JSONObject joLoginData = joLoginRes.getJSONObject("data");
            JSONObject joAccessInfo = joLoginData.getJSONObject("accessinfo");
            JSONObject joUserMe = joAccessInfo.getJSONObject("user_me");
            info = QihooUserInfo.parseUserInfo(joUserMe);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns data.access_token, or null when the key is missing or the text does not parse.
     */
    private String parseAccessTokenFromLoginResult(String loginRes) {
        String accessToken = null;
        try {
            JSONObject joRes = new JSONObject(loginRes);
            JSONObject joData = joRes.getJSONObject("data");
            accessToken = joData.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    private boolean isCancelLogin(String data) {
        boolean isCancelLogin = false;
        try {
            JSONObject joRes = new JSONObject(data);
            // A missing errno defaults to -1, so a result without errno counts as a cancel, the
            // same as an explicit -1. Text that is not JSON skips to the catch and counts as not
            // cancelled.
            int errno = joRes.optInt("errno", -1);
            if (-1 == errno) {
                isCancelLogin = true;
                Toast.makeText(this, data, Toast.LENGTH_LONG).show();
            } else {
                isCancelLogin = false;
            }
        } catch (Exception e) {
        }
        return isCancelLogin;
    }

    /**
     * Receives the login result from Matrix.execute in doSdkLogin.
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {

            if (isCancelLogin(data)) {
                return;
            }
            // This state is reset before parsing, so a failed parse still clears any earlier
            // session.
            mIsInOffline = false;
            mQihooUserInfo = null;

            final QihooUserInfo info = parseUserInfoFromLoginResult(data);
            // Overwritten on every result that is not a cancel, including with null when the token
            // is missing.
            mAccessToken = parseAccessTokenFromLoginResult(data);
            // A result without the user_me path counts as a failed login, like one without a token.
            if (!TextUtils.isEmpty(mAccessToken) && info != null) {
                Toast.makeText(Kdfs.this, info.getName(),
                    Toast.LENGTH_LONG).show();
                    // 向360开放接口查询用户ID
                    new Thread() {
                        // This field shadows the callback's data parameter inside run. It collects
                        // the HTTP response body.
                        String data = "";

                        // The request runs on a new thread because Android does not allow network
                        // calls on the main thread.
                        public void run() {
                            // The token is concatenated into the query without URL encoding, and
                            // only the id field is requested.
                            String url = "https://openapi.360.cn/user/me.json?" +
                                "access_token=" + mAccessToken + "&fields=id";
                            HttpGet httpRequest = new HttpGet(url);
                            HttpClient httpclient = new DefaultHttpClient();
                            try {
                                HttpResponse httpResponse = httpclient.execute(httpRequest);
                                if (httpResponse != null) {
                                    HttpEntity entity = httpResponse.getEntity();
                                    InputStream content;
                                    BufferedReader bufferedReader;
                                    try {
                                        content = entity.getContent();
                                        bufferedReader = new BufferedReader(
                                            new InputStreamReader(content));
                                        String s = "";
                                        while ((s = bufferedReader.readLine()) != null) {
                                            // Lines are joined without separators, which still
                                            // gives valid JSON for the parser.
                                            data += s;
                                        }

                                        if (data != null) {
                                            JSONObject jsonObject = new JSONObject(data);
                                            // getString throws if "id" is absent, so Lua is only
                                            // notified when an id is present.
                                            String userId = jsonObject.getString("id");
                                            info.setId(userId);
                                            onGotUserInfo(info);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

            } else {
                Toast.makeText(Kdfs.this, "get access_token failed!",
                    Toast.LENGTH_LONG).show();
            }
        }


    };

    /**
     * Starts the SDK login. The result arrives asynchronously in mLoginCallback.onFinished, not
     * through a return value.
     */
    public void doSdkLogin(boolean isLandScape) {
        Intent intent = getLoginIntent(isLandScape);
        Matrix.execute(this, intent, mLoginCallback);
        Log.d("ccccccccccccc", "doSdkLogin");
    }


}
