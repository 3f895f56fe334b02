/*
 * Bridges the game engine and the IdsLingdo SDK. Public methods such as showLogin, Purchase,
 * setExtraData, exitGame and switchAccount are called from the game side and forward to the SDK,
 * mostly on the UI thread. SDK results come back through the listener fields, which call
 * JNISendUnityMsg with a method name aimed at the object "Main". onCreate either ends the process
 * at once or runs init, which registers the init and exit listeners and starts SDK initialization
 * before IdsLingdo.onCreate runs. Every lifecycle override also calls the matching SDK hook.
 * Open_ID, set on login, decides whether a login is reported as an account switch, and it is sent
 * with role data.
 */
package com.ralbelia.cqb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixlavik.lingdo.api.IdsLingdo;
import com.ixlavik.lingdo.common.ConstSet;
import com.ixlavik.lingdo.common.bean.UserInfo;
import com.ralbelia.plugin.MainActivityBase;
import com.ralbelia.plugin.TSBasePlugin;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends MainActivityBase {

    /**
     * Open id of the last successful login, and null until then. A later login with a different id
     * is reported as an account switch, and setExtraData(String) sends this value as open_id.
     */
    public String Open_ID = null;
    /**
     * Static, so every MainActivity instance shares it. While it is true, showQuitGameDialog does
     * nothing, which keeps a second exit dialog from opening on top of the first.
     */
    private static boolean isOpenQuitGameDialog = false;
    private static final String TAG = "LEDOU";
    private static final boolean DEBUG = true;

    private static final boolean isMotherBag = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the plugin asks for auto exit, the process ends here, so neither init nor the SDK's
        // onCreate runs.
        if (TSBasePlugin.instance().isAutoExitGame()) {
            System.exit(0);
        } else {
            // init runs first, so the listeners are registered and initialization has started
            // before the SDK receives the activity's onCreate.
            init();

            IdsLingdo.onCreate(this, savedInstanceState);
        }
    }

    private void showToastView(final String text) {
        // runOnUiThread lets this helper be called from any thread, because toasts must be shown
        // on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
     * SDK 初始化结果回调
     */
    private IdsLingdo.InitListener initListener = new IdsLingdo.InitListener() {

        // Both results are only logged. The game side never learns whether initialization
        // succeeded.
        @Override
        public void onError(String error) {
            Log.e(TAG, "初始化失败");
        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "初始化成功");
        }
    };


    /*
     * SDK 登录结果回调
     */
    private IdsLingdo.LoginListener loginListener = new IdsLingdo.LoginListener() {

        @Override
        public void onSuccess(final UserInfo userInfo) {
            String open_id = userInfo.openId;
            String session_id = userInfo.sessionId;
            String userName = userInfo.userName;

            // The payload is "openId:sessionId:userName", and a null name becomes empty. For
            // example, open id "a1", session "s9" and no name give "a1:s9:".
            if (null == userName) {
                userName = "";
            }

            StringBuilder data = new StringBuilder();
            data.append(open_id).append(":")
                    .append(session_id).append(":")
                    .append(userName);

            // A different open id after an earlier login counts as an account switch. A first
            // login, or a repeat of the same id, takes the plain login callback. Open_ID is only
            // updated after this check, so the comparison uses the previous value.
            if (Open_ID != null && !Open_ID.equals(open_id)) {
                JNISendUnityMsg("JNISwitchAccountCallBack", data.toString());
                Log.e(TAG, "切换账号");
            } else {
                JNISendUnityMsg("logingCallback", data.toString());
                Log.e(TAG, "进行登录操作");
            }

            Open_ID = open_id;
            Log.i(TAG, "登录成功：" + open_id);

            // 是否支持切换账号,true 展示
            if (IdsLingdo.isFuncSupport(ConstSet.FUNC_TYPE_SWITCH_ACCOUNT)) {
                TSBasePlugin.instance().isShowSwitchAcount = true;
            } else {
                TSBasePlugin.instance().isShowSwitchAcount = false;
            }
            // The user center flag is cleared after every login, whatever the SDK supports.
            TSBasePlugin.instance().isShowUserCenter = false;

            // If showing the float view fails, the error is logged and swallowed, so the login
            // that was already reported to the game still stands.
            try {
                /*
                 * 登录成功之后，调用SDK中的展示浮窗
                 */
                IdsLingdo.showFloatView(MainActivity.this);
            } catch (Exception e) {
                Log.e(TAG, "登录成功了，调用SDK显示浮层出问题了。");
            }
        }

        @Override
        public void onLogout() {
            // Logout is reported with empty params. Open_ID is not cleared, so the next login is
            // compared with the logged-out account.
            JNISendUnityMsg("LogoutCallBack", "");
        }

        @Override
        public void onFailed(int code, String message) {
            // Only a toast is shown and the game side gets no callback. onCancel below does
            // nothing at all.
            showToastView("登录失败");
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Every callback to the game goes to the object "Main", with the given method name and one
     * string argument.
     */
    public void JNISendUnityMsg(String methodName, String params) {
        TSBasePlugin.instance().UnitySendMessage("Main", methodName, params);
    }

    /**
     * Expects params in the form "price_description_extraInfo_serverId". Because of the -1 split
     * limit, trailing empty fields are kept, so "6_Gem__" gives four fields with an empty
     * extraInfo and serverId. The description cannot contain "_", and fewer than four fields throw
     * ArrayIndexOutOfBoundsException inside the UI runnable.
     */
    public void Purchase(String params) {

        Log.e(TAG, "Purchase  is invoked. params -->" + params);
        // Null, empty or whitespace-only params are only logged, and no charge is started.
        if (params != null && (!"".equals(params.trim()))) {

            final String final_params = params;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String[] param = final_params.split("_", -1);
                    float price = 0;
                    try {
                        // An unparseable price stops the method before any SDK call, so no result
                        // reaches the game.
                        price = Float.parseFloat(param[0]);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Purchase is invoked error.msg-->" + e.toString());
                        return;
                    }
                    IdsLingdo.setCharegeOnce(true);
                    String productDes = param[1]; // 商品描述
                    String extraInfo = param[2]; // 透传参数
                    String serverId = param[3];
                    Map<Object, Object> chargeParams = new HashMap<Object, Object>(0);
                    // The price passes through a float, so "6" is sent as "6.0" in wapMoney.
                    chargeParams.put("wapMoney", new StringBuilder(String.valueOf(price)).toString());
                    chargeParams.put("amount", "1");
                    chargeParams.put("monetaryunit", "晶钻");
                    chargeParams.put("extral_info", extraInfo);
                    chargeParams.put("productName", productDes);
                    chargeParams.put("serverId", serverId);
                    chargeParams.put("rate", "10"); // 晶钻与现金的汇率
                    chargeParams.put("product_des", productDes);
                    chargeParams.put("goods_id", "1");
                    chargeParams.put("quantifier", "一张");

                    // Success, failure and cancel all send the same empty payAndRechangeResult, so
                    // the game cannot tell these outcomes apart from this callback.
                    IdsLingdo.charge(MainActivity.this, chargeParams, new IdsLingdo.ChargeListener() {
                        @Override
                        public void onSuccess(String sdkOrderID, String extrasParams) {
                            JNISendUnityMsg("payAndRechangeResult", "");
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            JNISendUnityMsg("payAndRechangeResult", "");
                        }

                        @Override
                        public void onCancel() {
                            JNISendUnityMsg("payAndRechangeResult", "");
                        }
                    });
                }
            });

        } else {
            Log.e(TAG, "Purchase is invoked error.params is null.");
        }
    }


    // 退出回调
    IdsLingdo.OnGameExitCallBack exitNotify = new IdsLingdo.OnGameExitCallBack() {
        // SDK resources are released before the activity finishes and the process is killed.
        // finish is skipped if the activity is already finishing.
        @Override
        public void onGameExit() {
            // 释放资源退出
            IdsLingdo.releaseSdkResource(MainActivity.this);
            if (!isFinishing()) {
                finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }


        @Override
        public void onNoConfirmDialogExit() {
            Log.e(TAG, "onNoConfirmDialogExit is invoked.---------------------->");
            // 弹窗询问用户是否退出游戏，在弹窗的确认按钮回调中进行游戏释放资源及退出
            showQuitGameDialog();

        }
    };

    // 退出确认对话框
    public void showQuitGameDialog() {
        // The flag is set before the dialog is posted, so later calls return at once even before
        // the dialog is on screen.
        if (!isOpenQuitGameDialog) {
            isOpenQuitGameDialog = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("苍穹变");
                    builder.setMessage("确定要退出吗？");
                    // The positive button only clears the flag and closes the dialog. Quitting is
                    // done by the negative button.
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isOpenQuitGameDialog = false;
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is cleared before the same release, finish and kill
                            // sequence that onGameExit uses.
                            isOpenQuitGameDialog = false;
                            dialog.dismiss();
                            // 释放资源退出
                            IdsLingdo.releaseSdkResource(MainActivity.this);
                            if (!isFinishing()) {
                                finish();
                            }
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
                    // The dialog cannot be cancelled, so the flag is only cleared by one of the
                    // two buttons, or when the activity is destroyed.
                    builder.setCancelable(false);
                    builder.create().show();
                }
            });
        }
    }

    /**
     * 注销登录
     */
    public void logout(final String ext) {

        Log.e(TAG, "logout is invoked. params ext:" + ext);
        // The login listener is set again before logout, so loginListener is the listener the SDK
        // holds when the logout runs.
        IdsLingdo.setLoginListener(loginListener);
        try {
            // Any exception from logout is printed and swallowed, so the caller never sees an
            // error.
            IdsLingdo.logout(MainActivity.this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        IdsLingdo.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Here and in onActivityResult the SDK is called before super. The other lifecycle hooks
        // call it after super.
        IdsLingdo.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IdsLingdo.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IdsLingdo.onRestart(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IdsLingdo.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The float view is shown on every resume and dismissed in onPause, so it only appears
        // while the activity is in the foreground.
        IdsLingdo.onResume(this);
        try {
            IdsLingdo.showFloatView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IdsLingdo.onPause(this);
        try {
            IdsLingdo.dismissFloatView(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        IdsLingdo.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static flag here lets a later activity instance show its own exit dialog.
        isOpenQuitGameDialog = false;
        IdsLingdo.onDestroy(this);
    }

    private void init() {
        Log.e(TAG, "Init is invoked.");
        IdsLingdo.setInitListener(initListener);

        IdsLingdo.Settings IdsLingdoSettings = new IdsLingdo.Settings("YOUR_APP_ID", "YOUR_APP_KEY");

        // The init and exit listeners are both registered before initialize is called.
        IdsLingdo.setExitNotify(exitNotify);

        IdsLingdoSettings.getParams();

        IdsLingdo.initialize(MainActivity.this, IdsLingdoSettings);

    }

    public void exitGame(String params) {
        // params is not used.
        Log.e(TAG, "exitGame is invoked.---------------------->");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 调用SDK退出接口
                IdsLingdo.exit(MainActivity.this);
            }
        });
    }


    /**
     * Does nothing, and isSupport is ignored.
     */
    public void showEntrance(boolean isSupport) {
    }

    /**
     * 作用：隐藏浮窗
     */
    public void hideFloatView() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Both float view helpers swallow any SDK exception, so the caller cannot tell
                // whether the view changed.
                try {
                    // 隐藏浮窗
                    IdsLingdo.dismissFloatView(MainActivity.this);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 作用：展示浮窗
     */
    public void showFloatView() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // 展示浮窗
                    IdsLingdo.showFloatView(MainActivity.this);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 根据数据类型，上传角色数据，参数以 "_" 分隔
     *
     * @param dataType 上传数据类型：0 或 3（3 时额外包含区域信息）
     * @param pm       以 "_" 分隔的角色数据
     */
    public void setExtraData(int dataType, String pm) {

        Log.e(TAG, "setExtraData is invoked. param data type:" + dataType + "   pm:" + pm);
        // Null or empty pm sends nothing to the SDK. Any dataType other than 0 or 3 sends a bundle
        // that holds only dataType.
        if (pm != null && pm.length() > 0) {
            String[] param = pm.split("_", -1);
            Bundle staticsData = new Bundle();
            switch (dataType) {
                case 0: {
                    staticsData.putString("roleName", param[0]); // 用户名称
                    staticsData.putString("roleLevel", param[1]); // 角色等级
                    staticsData.putString("roleId", param[2]); // 角色id
                    staticsData.putString("serverId", param[3]); // 用户服务器id
                    staticsData.putString("serverName", param[4]); // 用户服务器名称
                    // The creation time is read only when there are exactly six fields and the
                    // sixth is non-empty. It is sent in seconds, so "1500000000123" becomes
                    // 1500000000. A non-numeric value throws NumberFormatException.
                    if (param.length == 6 && param[5] != null && (!"".equals(param[5]))) {
                        Log.e(TAG, "setExtraData  ______roleCTime :" + (Long.parseLong(param[5])) / 1000);
                        staticsData.putLong("roleCTime", (Long.parseLong(param[5])) / 1000); // 用户注册时间
                    }
                    break;
                }
                case 3: {
                    staticsData.putString("roleName", param[0]); // 用户名称
                    staticsData.putString("roleLevel", param[1]); // 角色等级
                    staticsData.putString("roleId", param[2]); // 角色id
                    staticsData.putString("serverId", param[3]); // 用户服务器id
                    staticsData.putString("serverName", param[4]); // 用户服务器名称
                    staticsData.putString("zoneId", param[5]); //角色所在区域id
                    // Index 6 is read without a length check, so type 3 needs at least seven
                    // fields. The creation time is used only when there are exactly eight.
                    if (param[6] != null && !"".equals(param[6])) {
                        staticsData.putString("zoneName", param[6]); // 角色所在区域名称
                    }
                    if (param.length == 8 && param[7] != null && (!"".equals(param[7]))) {
                        Log.e(TAG, "setExtraData  ______roleCTime :" + (Long.parseLong(param[7])) / 1000);
                        staticsData.putLong("roleCTime", (Long.parseLong(param[7])) / 1000); // 用户注册时间
                    }
                    break;
                }
                default:
                    break;
            }
            staticsData.putInt("dataType", dataType); // 数据类型
            IdsLingdo.setExtraBundle(staticsData);
        }
    }

    public void setExtraData(String params) {
        // Expects at least nine fields: name, level, roleId, serverId, serverName, balance,
        // vipLevel, partyName and dataType. An optional tenth field holds the creation time in
        // milliseconds.
        String[] param = params.split("_", -1);
        String roleName = param[0]; // 用户名称
        String roleLevel = param[1]; // 角色等级
        String roleId = param[2]; // 角色id
        String serverId = param[3]; // 用户服务器id
        String serverName = param[4]; // 用户服务器名称
        String balance = param[5]; // 用户余额
        String vipLevel = param[6]; // vip等级
        String partyName = param[7];
        if (partyName == null || "".equals(partyName.trim())) {
            partyName = "Demo";
        }
        String dataType = param[8];  // 数据类型
        String roleCreateTime = "";

        // The creation time is taken only when there are exactly ten fields.
        if (param.length == 10) {
            roleCreateTime = param[9]; // 用户注册时间
        }

        Bundle staticsData = new Bundle();
        staticsData.putString("roleName", roleName); // 用户名称
        staticsData.putString("roleLevel", roleLevel); // 角色等级
        staticsData.putString("roleId", roleId); // 角色id
        staticsData.putString("serverId", serverId); // 用户服务器id
        staticsData.putString("serverName", serverName); // 用户服务器名称
        staticsData.putString("balance", balance); // 用户余额
        staticsData.putString("vipLevel", vipLevel); // vip 等级
        staticsData.putString("partyName", partyName); // 用户仙盟名称
        // This overload has no zone fields of its own, so the zone id and name repeat the server
        // id and name.
        staticsData.putString("zoneId", serverId); // 角色所在区域id
        staticsData.putString("zoneName", serverName);// 角色所在区域名称
        staticsData.putString("open_id", Open_ID); // 用户ID

        // For type "3", the current time in seconds is also sent as roleLevelMTime.
        if (dataType.equals("3")) { // 类型 3 时记录当前时间（秒）
            staticsData.putLong("roleLevelMTime", (System.currentTimeMillis()) / 1000);
        }

        if (!roleCreateTime.equals("")) {
            Log.e(TAG, "setExtraData  ______roleCTime :" + (Long.parseLong(roleCreateTime)) / 1000);
            // Milliseconds are cut down to seconds by integer division, so "1500000000123" gives
            // 1500000000.
            staticsData.putLong("roleCTime", (Long.parseLong(roleCreateTime)) / 1000);// 用户注册时间
        }

        if (dataType != null && !"".equals(dataType)) {
            // A non-numeric dataType such as "x" throws NumberFormatException here, so the bundle
            // is never sent.
            staticsData.putInt("dataType", Integer.parseInt(dataType));
        }

        IdsLingdo.setExtraBundle(staticsData);
    }

    // 展示登录界面
    public void showLogin(String params) {
        Log.e(TAG, "showLogin");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is set on every call, so the login result reaches loginListener,
                // which sends logingCallback or JNISwitchAccountCallBack.
                IdsLingdo.setLoginListener(loginListener);
                IdsLingdo.login(MainActivity.this);
            }
        });
    }

    public String getChannelId() {
        String chanelId = IdsLingdo.getChannelId();
        Log.e(TAG, "getChannelId is invoked.params channel id:" + chanelId);
        // Never returns null, because a missing channel id becomes an empty string.
        if (null == chanelId) {
            chanelId = "";
        }
        return chanelId;
    }

    public void showUserCenter() {

        Log.e(TAG, "showUserCenter is invoked.");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dashboard's completion callback does nothing, and any exception is only
                    // printed.
                    IdsLingdo.showDashboard(MainActivity.this, new IdsLingdo.OnCallBack() {
                        @Override
                        public void onComplete() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void switchAccount() {

        Log.e(TAG, "switchAccount is invoked.");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IdsLingdo.setLoginListener(loginListener);
                    // Without switch-account support, only a log line is written and the game
                    // receives no callback.
                    if (IdsLingdo.isFuncSupport(ConstSet.FUNC_TYPE_SWITCH_ACCOUNT)) {
                        IdsLingdo.changeAccount(MainActivity.this);
                    } else {
                        Log.e(TAG, "不支持账号切换");
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public boolean showCommunity() {
        Log.e(TAG, "showCommunity is invoked");

        // Capture is sent from a new background thread. The method returns false at once and does
        // not wait for it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                JNISendUnityMsg("Capture", "");
            }
        }).start();
        return false;
    }

    public void onTrimMemory(int level) {
        Log.e(TAG, "onTrimMemory is invoked.params level:" + level);
        // The game is notified before the superclass handles the trim. The level is only logged
        // and is not passed on.
        JNISendUnityMsg("OnTrimMemoryBack", "");
        super.onTrimMemory(level);
    }

}
