/*
 * PlatformBean holds the SDK's shared values as public statics. These are the status codes that
 * Platform and UserManager return or pass to the listener, the game id and SOAP credentials that
 * initPlatform writes and the refresh loop reads, and the service URLs.
 */
package com.landelia.sdk.platform;

/**
 * 数据存放类
 */
public class PlatformBean {

	/**
	 * UserManager methods return this when ConfigManager reports that the SDK is not initialized,
	 * and Login also returns it when it catches an exception.
	 */
	public static final int INITSDKERROR = 9; //未初始化成功
    public static final int GAMEIDERROR = 7;//gameId错误
    /**
     * These two codes go only to onInitializeResult after each sessionid refresh; initPlatform
     * itself returns SUCCESSCODE or an argument error code.
     */
    public static final int INIT_STATUS_SUCC = 1;//初始化成功
    public static final int INIT_STATUS_ERROR = 2;//初始化失败
    public static final int SOAPUSERERROR = 20;//soapuser错误
    public static final int SOAPPWDERROR = 21;//soapppwd错误
    public static final int LOGIN_STATUS_SUCC = 11; //登录成功
    public static final int LOGIN_STATUS_ERROR = 12;//登录失败
    public static final int LOGIN_STATUS_CANCEL = 13;//登录取消
    public static final int PAYMENT_STATUS_SUCC = 31;//支付成功
    public static final int PAYMENT_STATUS_ERROR = 32;//支付失败
    public static final int PAYMENT_STATUS_CLOSE = 33;//支付取消
    public static final int PAYMENT_STATUS_SUBMIT = 34;//支付处理中
    public static final int LOGINOUT_STATUS_SUCC = 21;//登出成功
    public static final int LOGINOUT_STATUS_ERROR = 22;//登出失败
    public static final int ANTI_STATE_NOMESSAGE = 51; //无防沉迷信息
    public static final int ANTI_STATE_NONAGE = 52; //未成年人
    public static final int ANTI_STATE_ADULTHOOD = 53; //成年人
    public static final int REAL_NAME_SIGNIN_OVER = 54; //实名注册结束
    public static final int SWITCH_ACCOUNT_SUCC = 61; //切换账号成功
    public static final int SWITCH_ACCOUNT_FAIL = 62; //切换账号失败
    public static final int EXIT_ENTER_BBS = 41;//进入论坛
    public static final int EXIT_EXIT = 42;//退出游戏
    public static final int USER_INITIATIVE_LOGOUT_SUCC = 71; //用户登出成功
    /**
     * This is the synchronous success code of initPlatform and the UserManager methods. It means a
     * request was accepted or a screen was started, not that the user finished the action.
     */
    public static final int SUCCESSCODE = 10;//成功返回码
    /**
     * initPlatform replaces this value, and Login checks it against the cached list of fast-login
     * game ids.
     */
    public static String GAME_ID = "10002";//游戏ID
    /**
     * initPlatform sets both SOAP fields, and they are placed unchanged into every refresh
     * envelope as username and apiKey.
     */
    public static String soapUser = "";//soapUser信息
    public static String soapPwd = "";//soappwd信息
    public static String GOOGLE_KEY = "";//谷歌key
    public static String AboutUrl = "http://www.gamesdk.example/";//关于我们
    /**
     * Target of the sessionid refresh POST; it is read on every run of the loop.
     */
    public static String INITURL = "https://www.gamesdk.example/api/v2_soap/"; //初始化接口
    public static String qRegisterUrl = "https://www.gamesdk.example/customer/account/createTempCustomer/";//注册
    public static String kIPhoneAgreementURL = "http://www.gamesdk.example/payment_agreement.html";//支付协议
    public static String FindPwdURL = "http://www.gamesdk.example/customer/account/forgotpassword/";//找回密码
    public static String SOAPLOGINURL = "https://www.gamesdk.example/index.php/api/v2_soap/index/";//登录接口
    public static String GOOGLR_URL = "https://www.gamesdk.example/onlinepay/payment/pay/";//支付接口
    public static String RETURN_URL = "";//支付跳转后url
    
}
