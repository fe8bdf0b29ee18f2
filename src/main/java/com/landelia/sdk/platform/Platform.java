/*
 * Platform is the SDK's static entry point. initPlatform checks the game id and SOAP credentials,
 * stores them in PlatformBean, records initialization through ConfigManager and starts a Handler
 * loop. That loop posts a SOAP login envelope to PlatformBean.INITURL and keeps the returned
 * sessionid. Login, logout, account switching and the account center are passed on to UserManager,
 * while payment and sharing start activities with their arguments as Intent extras. The remaining
 * methods log Facebook App Events, either standard ones or custom names with one parameter, and
 * initfacebook initializes the Facebook SDK they log through. Most entry points replace the single
 * static PlatformListener, so the last listener passed in is the one kept.
 */
package com.landelia.sdk.platform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.landelia.sdk.activity.ShareActivity;
import com.landelia.sdk.http.AsyncHttpClient;
import com.landelia.sdk.http.AsyncHttpResponseHandler;
import com.landelia.sdk.listener.PlatformListener;
import com.landelia.sdk.services.GoogleService;
import com.landelia.sdk.services.LoginService;
import com.landelia.sdk.util.LaiLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Platform {
    
    /**
     * Shared by every static entry point and by UserManager through setListener; getListener reads
     * it from the instance, so all instances see the same value.
     */
    private static PlatformListener listener;
    public static String TAG = Platform.class.getSimpleName();
    public static final String SHAREQUOTE = "sharequote";//分享Quote
    public static final String SHAREHASHTAG = "sharehashtag";//分享Hashtag
    public static final String SHAREURL = "shareurl";//分享url
    
  
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms, which is eight hours between sessionid refreshes;
     * initPlatform passes it to initFFSessionid as delayms.
     */
    public static int sessionid_delayms = 8 * 60 * 60 * 1000;//sessionid 刷新间隔
    /**
     * Written only by the refresh callback in initFFSessionid, from the loginReturn element of the
     * SOAP response.
     */
    public static String sessionid = "";//sessionid 认证token
    private static Platform platform;
    /**
     * initPlatform assigns this before any argument check, so it takes the new debug value even
     * when initialization is rejected.
     */
    public static boolean isDebug;
    /**
     * Keeps the Handler of the running refresh loop so that a later initPlatform can remove its
     * pending runs before starting a new loop.
     */
    private static Handler handler;
    
    /**
     * Private, so the only instance comes from getInstance; all state is static, and the instance
     * is only needed for getListener and isLogin.
     */
    private Platform() {
        
    }

    /**
     * 获取插件单例标示
     * 
     * @return
     */
    public static Platform getInstance() {
        synchronized (new Object()) {
            if (null == platform) {
                platform = new Platform();
            }
        }
        return platform;
    }

    public PlatformListener getListener() {
        return listener;
    }

    public static void setListener(PlatformListener listener1) {
        listener = listener1;
    }

    /**
     * FB初始化
     * @param context
     */
    public static void initfacebook(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        // Facebook debug output and App Events logging are switched on here whatever isDebug says.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);//调试环境
         LaiLog.d(TAG, "初始化");
    }
    /**
     * 关闭事件统计
     */
    public static void closeEvent(Context context) {
        AppEventsLogger.deactivateApp(context.getApplicationContext());
    }
    /**
     * 启动
     */
    public static void activatedApp(Context context) {
        // Each event method builds a new AppEventsLogger for the given context instead of keeping
        // one, and logs a single event.
        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);  
        LaiLog.d(TAG, "启动");
    }
    /**
     * 完成注册事件
     */
    public static void completedRegistration(Context context) {
        Bundle params=new Bundle();
        // The registration method parameter is a fixed string and does not come from the caller.
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "gamesdk");
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,params);
        LaiLog.d(TAG, "完成注册");
    }
    /**
     * 购买
     */
    public static void purchased(Context context,int numitem,double usprice) {
        // Only usprice is passed to logEvent as the event's value, with USD as currency; numitem
        // goes into the parameters. For example, purchased(ctx, 2, 4.99) logs a purchase worth
        // 4.99 USD with 2 items, and the content type and id are the same fixed strings on every
        // call.
        Bundle params=new Bundle();
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numitem);     
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "HDFU-8452");
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED,usprice,params);
        LaiLog.d(TAG, "购买");
    }
    /**
     * 添加支付信息
     */
    public static void addedPaymentInfo(Context context,int success) {
        Bundle params=new Bundle();
        // The success value is logged as given, with no range check.
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO,params);
        LaiLog.d(TAG, "添加支付信息");
    }
    //自定义事件//
    
    /**
     * 前5级的完成人数（自定义事件）
     */
    public static void userLevel5(Context context,int Level5) {
        // Each custom event puts the caller's number or string under one parameter key and logs it
        // under its own event name. Both names are plain literals, so changing either one logs
        // under a new name.
        Bundle params=new Bundle();
        params.putInt("Level5", Level5);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("userLevel5",params);
        LaiLog.d(TAG, "前5级的完成人数:"+Level5);
    }
    /**
     * 卡点等级完成人数（自定义事件）
     */
    public static void userLevelBlock(Context context,int LevelBlock) {
        Bundle params=new Bundle();
        params.putInt("LevelBlock", LevelBlock);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("userLevelBlock",params);
        LaiLog.d(TAG, "卡点等级完成人数:"+LevelBlock);
    }
    /**
     * 次日用户登录数（自定义事件）
     */
    public static void LogInNumber_SecondDay(Context context,int LogInSecondDay) {
        Bundle params=new Bundle();
        params.putInt("LogInSecondDay", LogInSecondDay);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("LogInNumber_SecondDay",params);
        LaiLog.d(TAG, "次日用户登录数:"+LogInSecondDay);
    }
    /**
     * 第二天登录率（自定义事件）
     */
    public static void LogInRate_SecondDay(Context context,String LogInRateSecondDay) {
        Bundle params=new Bundle();
        // The rate is logged as a String parameter, so its format is whatever the caller passes,
        // and it carries no numeric event value.
        params.putString("LogInRateSecondDay", LogInRateSecondDay);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("LogInRate_SecondDay",params);
        LaiLog.d(TAG, "第二天登录率:"+LogInRateSecondDay);
    }
    public static void getTheGift(Context context,int GetGiftNumber) {
        // Custom event counting users who claimed an ad-related gift pack, as its log text says;
        // it has the same one-parameter shape as the others.
        Bundle params=new Bundle();
        params.putInt("GetGiftNumber", GetGiftNumber);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("getTheGift",params);
        LaiLog.d(TAG, "广告相关礼包领取用户数:"+GetGiftNumber);
    }
    /**
     * 新增充值用户数（自定义事件）
     */
    public static void firstPurchasedUserNumber(Context context,int FirstPurchasedUser) {
        Bundle params=new Bundle();
        params.putInt("FirstPurchasedUser", FirstPurchasedUser);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("firstPurchasedUserNumber",params);
        LaiLog.d(TAG, "新增充值用户数:"+FirstPurchasedUser);
    }
    /**
     * 每日用户充值总额（自定义事件）
     */
    public static void dailyPurchased_AllUser(Context context,double DailyPurchased_All) {
        Bundle params=new Bundle();
        // Unlike the other custom events, the amount is passed to logEvent as the event's value to
        // sum, in USD, instead of as a parameter.
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("dailyPurchased_AllUser",DailyPurchased_All,params);
        LaiLog.d(TAG, "每日用户充值金额:"+DailyPurchased_All);
        
    }
    /**
     * 每日用户新增充值总额（自定义事件）
     */
    public static void dailyPurchased_NewUser(Context context,double DailyPurchased_New) {
        // Same shape as dailyPurchased_AllUser: the amount for new paying users is logged as the
        // value to sum, in USD.
        Bundle params=new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("dailyPurchased_NewUser",DailyPurchased_New,params);
        LaiLog.d(TAG, "新增用户充值金额:"+DailyPurchased_New);
        
    }
    /**
     * ARPU统计（自定义事件）
     */
    public static void countARPU(Context context,String ARPU) {
        Bundle params=new Bundle();
        // ARPU arrives as a String and is logged as a parameter, not as the event's value.
        params.putString("ARPU ", ARPU);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("countARPU",params);
        LaiLog.d(TAG, "ARPU:"+ARPU);
    }
    /**
     * 想要付费的用户数（自定义事件）
     */
    public static void whoWantToPay(Context context,int WantToPayUser) {
        Bundle params=new Bundle();
        params.putInt("WantToPayUser ", WantToPayUser);     
        AppEventsLogger logger= AppEventsLogger.newLogger(context);
        logger.logEvent("whoWantToPay",params);
        LaiLog.d(TAG, "ARPU:"+WantToPayUser);
    }

    
    
    
    /**
     * Facebook分享
     */
    public static void faceBookShare(Context context,String shareurl) {
         // Only the URL is passed, under the SHAREURL key; the SHAREQUOTE and SHAREHASHTAG keys
         // are not set here.
         Intent intent = new Intent(context,ShareActivity.class).putExtra(SHAREURL, shareurl);
         context.startActivity(intent);
    }
    
    
    /**
     * SDK初始化
     * 
     * @param context
     * @param gameId
     *            游戏ID
     * @param soapuser
     * @param soappwd
     * @return
     */
    public static int initPlatform(Context context, boolean debug, String gameId, String soapuser,String soappwd,
            PlatformListener listener) {
        int status = PlatformBean.GAMEIDERROR;
        
        isDebug = debug;
        // The checks run in the order gameId, soapuser, soappwd, and only the first null or empty
        // one is reported. For example, gameId "1" with soapuser null returns SOAPUSERERROR (20)
        // and starts nothing.
        if (null == gameId || gameId.length() == 0) {
            LaiLog.e("Platform", "传入的gameId为空！");
            status = PlatformBean.GAMEIDERROR;
        } else if (null == soapuser || soapuser.length() == 0) {
            LaiLog.e("Platform", "传入的soapuser为空！");
            status = PlatformBean.SOAPUSERERROR;
        } else if (null == soappwd || soappwd.length() == 0) {
            LaiLog.e("Platform", "传入的soappwd为空！");
            status = PlatformBean.SOAPPWDERROR;
        } else {
            isDebug = debug;
            // The refresh runnable reads these PlatformBean statics on every run, so a later
            // successful initPlatform changes what each following refresh sends.
            PlatformBean.GAME_ID = gameId;
            PlatformBean.soapUser = soapuser;
            PlatformBean.soapPwd = soappwd;
            setListener(listener);
            // UserManager's account methods return INITSDKERROR (9) whenever
            // ConfigManager.isInitSDK() is false.
            ConfigManager.setInitSDK(context, true);
            
            // SUCCESSCODE (10) only means the arguments were accepted; the server login result
            // comes later through listener.onInitializeResult.
            status = PlatformBean.SUCCESSCODE;
            
            // Each successful call restarts the refresh loop; the earlier loop is cancelled. The
            // refresh answers go to the listener given here.
            initFFSessionid(sessionid_delayms, context.getApplicationContext(), listener);
        }
        
        return status;
    }
    
    public boolean isLogin() {// 是否已经登录
        return LoginService.isLogin();
    }
    
    /**
     * 登录
     * 
     * @param context
     */
    public static int login(Context context, PlatformListener listener) {
        // The listener is stored here and again inside UserManager.Login. The return code is
        // UserManager's: 10 once auto-login or the login screen has started, and 9 before
        // initialization or when an exception is caught.
        setListener(listener);
        return UserManager.Login(context, listener);
    }
    
    /**
     * 退出
     */
    public static int loginout(Context context, PlatformListener listener) {
        // The listener is not stored here; UserManager.Logout stores it only when a user is logged
        // in. It returns 10, 12 when nobody is logged in, or 9 before initialization.
        return UserManager.Logout(listener);
    }
    
    /**
     * 切换账号登录
     */
    public static int switchAccount(Context context, PlatformListener listener) {
        setListener(listener);
        return UserManager.ChangeAccount(context, listener);
    }
    
    /**
     * 支付方法
     * 
     * @param listener
     *            支付回调
     */
    public static void pay(Context context, String sid, String uid,String sku,String money,String unit,
            PlatformListener listener) {
        setListener(listener);
        
        Intent i = new Intent();
        
        // GoogleService is started as an activity through an explicit component, and all five
        // arguments go unchanged as String extras under the keys money, sku, unit, uid and sid.
        // The keys are the contract with whatever reads them, and the method returns nothing.
        i.setComponent(new ComponentName(context, GoogleService.class));
        i.putExtra("money", money);
        i.putExtra("sku", sku);
        i.putExtra("unit", unit);
        i.putExtra("uid", uid);
        i.putExtra("sid", sid);
        context.startActivity(i);
    }
    
    /**
     * 打开用户中心
     * 
     * @param context
     * @param listener
     * @return
     */
    public static int userCenter(Context context, PlatformListener listener) {
        setListener(listener);
        // Returns AccountCenter's code, 10 or 9; no login check is made before the screen opens.
        return UserManager.AccountCenter(context, listener);
    }
    
    /////////空实现
    
    /**
     * 打开论坛界面
     * 
     * @param context
     * @param listener
     */
    public static void bbs(Context context, PlatformListener listener) {
        // This method and the interface methods after it only replace the stored listener; they
        // open no screen, send no request and call no callback.
        setListener(listener);
    }
    
    /**
     * 打开客服反馈界面
     * 
     * @param context
     * @param listener
     */
    public static void feedback(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 显示余额
     * 
     * @param context
     * @param listener
     */
    public static void showBalance(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 防沉迷信息查询
     * 
     * @param context
     * @param listener
     */
    public static void antiAddiction(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 实名注册
     * 
     * @param context
     * @param listener
     */
    public static void realNameSignIn(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 选区接口
     * 
     * @param context
     * @param listener
     */
    public static void selectServer(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 创建角色接口
     * 
     * @param context
     * @param listener
     */
    public static void createRole(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 进入游戏接口
     * 
     * @param context
     * @param listener
     */
    public static void enterGame(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 角色升级接口
     * 
     * @param context
     * @param listener
     */
    public static void roleUpgrade(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 退出页面接口
     * @param context
     * @param listener
     */
    public static void exitPage(Context context, PlatformListener listener) {
        setListener(listener);
    }
    
    /**
     * 每隔delayms毫秒获取一次sessionid
     */
    private static void initFFSessionid(int delayms, final Context context, final PlatformListener listener) {
        // removeCallbacksAndMessages(null) drops every pending run of the old loop. Without it,
        // each initPlatform would add another loop sending its own login request every eight
        // hours.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The new Handler is bound to the Looper of the thread calling initPlatform, so every run
        // and each postDelayed reschedule happen on that thread, and that thread needs a Looper.
        handler = new Handler();
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                // The envelope is rebuilt on every run from the current PlatformBean values, so it
                // carries the credentials stored by the latest successful initPlatform.
                String data = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\">";
                data += "<soapenv:Header/>";
                data += "<soapenv:Body>";
                data += "<urn:login soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">";
                data += "<username xsi:type=\"xsd:string\">" + PlatformBean.soapUser + "</username>";
                data += "<apiKey xsi:type=\"xsd:string\">" + PlatformBean.soapPwd + "</apiKey>";
                data += "</urn:login>";
                data += "</soapenv:Body>";
                data += "</soapenv:Envelope>";
                String url = PlatformBean.INITURL;
                HttpEntity entity = null;
                try {
                    // StringEntity declares UnsupportedEncodingException, but UTF-8 is a charset
                    // every Java platform must support.
                    entity = new StringEntity(data, HTTP.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String contentType = "text/xml;charset=UTF-8";
                
                // A new client is created on every run, bound to the application context that
                // initPlatform passed in.
                AsyncHttpClient client = new AsyncHttpClient(context);
                client.post(null, url, entity, contentType, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        
                        // Group 2 captures the text between the opening loginReturn tag and the
                        // next "</". Because [^<]+? needs at least one character, an empty element
                        // does not match. Example: <loginReturn
                        // xsi:type="xsd:string">abc123</loginReturn> sets sessionid to abc123, and
                        // find() takes the first such element anywhere in the response.
                        Pattern pattern = Pattern.compile("(<loginReturn xsi:type=\"xsd:string\">)([^<]+?)(</)");
                        Matcher matcher = pattern.matcher(result);
                        // When the response does not match, the sessionid keeps its old value and
                        // the listener is told that initialization failed.
                        if (matcher.find()) {
                            
                            sessionid = matcher.group(2);
                            if (null == sessionid || sessionid.length() == 0) {
                                LaiLog.e("Platform", "初始化失败！");
                                listener.onInitializeResult(PlatformBean.INIT_STATUS_ERROR, null);
                           
                            } else {
                                LaiLog.e("Platform", "初始化成功！");
                                listener.onInitializeResult(PlatformBean.INIT_STATUS_SUCC, null);
                            
                            }
                        } else {
                            LaiLog.e("Platform", "初始化失败！");
                            listener.onInitializeResult(PlatformBean.INIT_STATUS_ERROR, null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A transport or HTTP failure reports INIT_STATUS_ERROR (2) but does not
                        // stop the loop, because the next run is scheduled below regardless.
                        LaiLog.e("Platform", "初始化失败！");
                        listener.onInitializeResult(PlatformBean.INIT_STATUS_ERROR, null);
                    }
                });
                
                // The next run is queued whatever the response, so the refresh repeats every
                // delayms until the next initPlatform restarts it.
                handler.postDelayed(this, delayms);
            }
        };
        // The first run is posted with no delay, so the request goes out only when the thread's
        // Looper next handles messages, after initPlatform has already returned SUCCESSCODE.
        handler.post(runnable);
    }
    
}
