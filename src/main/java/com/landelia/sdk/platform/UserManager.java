/*
 * UserManager carries out the account actions that Platform forwards. Each account method first
 * checks ConfigManager.isInitSDK() and returns INITSDKERROR (9) when it is false. Otherwise it
 * stores the listener on Platform and returns SUCCESSCODE (10) once the work has started. Login
 * chooses its path from state cached by GeneraryUsing: third-party auto-login, account-name
 * auto-login, or LoginActivity, with a prompt first when a Facebook access token exists. Logout
 * and ChangeAccount need a logged-in user from LoginService and return LOGIN_STATUS_ERROR (12)
 * without one. isShowDelayLogin is passed to every auto-login call, while delayTime and the
 * auto-login view flag are only read through getters here.
 */
package com.landelia.sdk.platform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.landelia.sdk.activity.AccountCenterActivity;
import com.landelia.sdk.activity.LoginActivity;
import com.landelia.sdk.listener.PlatformListener;
import com.landelia.sdk.services.LoginService;
import com.landelia.sdk.util.GeneraryUsing;
import com.landelia.sdk.util.LaiLog;

import java.util.List;

public class UserManager {

    private static boolean OPENGUEST = false;
    private static boolean isShowDelayLogin = true;
    private static boolean isShowAutoLoginView = true;
    private static int delayTime = 3;
    
    public static String SERVER_ID = "";//区服标识
    public static String DEV_SERVER_ID = "";//开发平台区服标识
    public static String ROLE_ID = "";//角色标识
    private final String TAG = getClass().getSimpleName();

    public static void setShowAutoLoginView(boolean isShow) {
    	isShowAutoLoginView = isShow;
    }
    
    public static boolean getShowAutoLoginView()
    {
    	return isShowAutoLoginView;
    }
    
    public static int getDelayTime()
    {
    	return delayTime;
    }
    
    /**
     * 设置游戏自动登录倒计时界面
     * @param isDelay 是否开启自动登录倒计时界面，默认true开启
     * @param time 自动登录倒计时时间
     * @return 返回码：10为设置成功；  9为初始化出错
     */
    public static int setDelayLogin(boolean isDelay, int time)
    {
    	// delayTime is stored before the initialization check, so it changes even when
    	// setDelayLogin(isDelay) then returns INITSDKERROR.
    	UserManager.delayTime = time;
    	return setDelayLogin(isDelay);
    }
    
    /**
     * 设置游戏自动登录倒计时界面
     * @param isDelay 是否开启自动登录倒计时界面，默认true开启
     * @return 返回码：10为设置成功；  9为初始化出错
     */
    public static int setDelayLogin(boolean isDelay)
    {
    	int init_status;
    	
        if (ConfigManager.isInitSDK()) {
        	if(ConfigManager.isDebug)
    		{
    			LaiLog.i("UserManager", "setDelayLogin " + isDelay);
    		}
        	// isShowDelayLogin changes only here, and only after initialization; Login passes it
        	// to both autoLogin calls.
        	isShowDelayLogin = isDelay;
        	init_status = PlatformBean.SUCCESSCODE;
        }
        else
        {
        	init_status = PlatformBean.INITSDKERROR;
        }
        
    	return init_status;
    }
    
    public static boolean getOPENGUEST() {
        return OPENGUEST;
    }

    public static void setOPENGUEST(boolean oPENGUEST) {
        OPENGUEST = oPENGUEST;
    }
    
    /**
     * 登入
     * 
     * @param context
     * @param listener
     */
    public static int Login(Context context, PlatformListener listener) {
    	
        int init_status;
		try {
			if (ConfigManager.isInitSDK()) {
				if(ConfigManager.isDebug)
				{
					LaiLog.i("UserManager", "Login");
				}
			    Platform.setListener(listener);
			    // Both flags come from GeneraryUsing's cached state for this context, and the
			    // third-party flag decides which of the two branches below runs.
			    boolean isAutoLogin = GeneraryUsing.getIsAutoLogin(context);
                boolean isThirdLogin = GeneraryUsing.getIsThirdLogin(context);
				if(isThirdLogin)
				{
					String loginType = GeneraryUsing.getLoginType(context);
                    String loginCookie = GeneraryUsing.getCookie(context);
                    String nickName = GeneraryUsing.getNickName(context);

                    // Third-party auto-login needs the auto-login flag plus a non-null, non-empty
                    // login type and cookie; the nickname is passed as it is, with no check.
                    if(isAutoLogin && loginType != null && !"".equals(loginType) && loginCookie != null && !"".equals(loginCookie))
                    {
                        LoginService loginService = new LoginService();
                        loginService.autoLogin(context, loginType, loginCookie,nickName,isShowDelayLogin);
                        Log.d("UserManager:","第三方普通自动登录");
                    }else{
                        // When a Facebook access token with a non-empty token string exists, the
                        // user is asked first: "yes" opens LoginActivity with isSwitch "true" and
                        // "no" opens it with "false". Every other case opens it with "true"
                        // directly. AlertDialog needs a context that can show windows, normally an
                        // Activity.
                        if (AccessToken.getCurrentAccessToken() != null){
                            if(!AccessToken.getCurrentAccessToken().getToken().isEmpty()){
                                String token = AccessToken.getCurrentAccessToken().getToken();
                                if(!token.isEmpty()){
                                    new AlertDialog.Builder(context).setMessage("开始第三方自动登录，是否切换到正常登录？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(context, LoginActivity.class).putExtra("isSwitch", "true");
                                            context.startActivity(i);
                                        }
                                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(context, LoginActivity.class).putExtra("isSwitch", "false");
                                            context.startActivity(i);
                                        }
                                    }).show();
                                }else{
                                    Intent i = new Intent(context, LoginActivity.class).putExtra("isSwitch", "true");
                                    context.startActivity(i);
                                }
                            }else{
                                Intent i = new Intent(context, LoginActivity.class).putExtra("isSwitch", "true");
                                context.startActivity(i);
                            }
                        }else{
                            Intent i = new Intent(context, LoginActivity.class).putExtra("isSwitch", "true");
                            context.startActivity(i);
                        }
                    }
				}else{
					boolean isFastLogin = false;
					String username = GeneraryUsing.getLastLoginUser(context);
					// When no last-login user is cached, the name falls back to the LastLoginName
					// cache entry. Fast login is flagged only when the cached game id list exists
					// and lacks GAME_ID: a list ["10001"] with GAME_ID "10002" gives true, and a
					// null list leaves it false.
					if(username == null || "".equals(username))
					{
						username = GeneraryUsing.getCacheDataByKey(context, "LastLoginName");
						List<String> fastLoginGameids = GeneraryUsing.getFastLoginGameId(context);
						if(	fastLoginGameids != null && !fastLoginGameids.contains(PlatformBean.GAME_ID))
						{
							isFastLogin = true;
						}
					}
					
					// Account-name auto-login needs the auto-login flag and a non-empty name from
					// either source; otherwise LoginActivity opens with no extras.
					if(	isAutoLogin &&
							username != null && !"".equals(username))
					{
					    LoginService loginService = new LoginService();
		                loginService.autoLogin(context, username,isShowDelayLogin,isFastLogin);
                        Log.d("UserManager:","普通自动登录");
					}
					else
					{
					    Intent i = new Intent(context, LoginActivity.class);
			            context.startActivity(i);
					}
   	
				}
			    // SUCCESSCODE is returned as soon as one path has started, before any dialog
			    // answer or login result is known.
			    init_status = PlatformBean.SUCCESSCODE;
			} else {
			    init_status = PlatformBean.INITSDKERROR;
			}
		} catch (Exception e) {
			Log.e(UserManager.class.getSimpleName(), e.getMessage());
			// An exception caught anywhere in the flow is reported with the same code as an
			// uninitialized SDK, so callers cannot tell the two apart.
			init_status = PlatformBean.INITSDKERROR;
	    }
		
		return init_status;
    }

    /**
     * 登出
     * 
     * @param listener
     */
    public static int Logout(PlatformListener listener) {
    	// Starts as INITSDKERROR because the uninitialized case has no else branch and returns
    	// this value unchanged.
    	int init_status = PlatformBean.INITSDKERROR;
        if (ConfigManager.isInitSDK()) {
        	if(ConfigManager.isDebug)
    		{
    			LaiLog.i("UserManager", "Logout");
    		}
            if (LoginService.isLogin()) {
            	 Platform.setListener(listener);
                LoginService loginService = new LoginService();
                // Logout passes null where ChangeAccount passes its context, and the listener is
                // replaced only when a user is logged in.
                loginService.logout(null);
                init_status = PlatformBean.SUCCESSCODE;
            }
            else
            {
            	init_status = PlatformBean.LOGIN_STATUS_ERROR;
            }
        } 
        
        return init_status;
    }
    
    /**
     * 打开用户中心
     * 
     * @param listener
     */
    public static int AccountCenter(Context ctx, PlatformListener listener) {
        int init_status;
        if (ConfigManager.isInitSDK()) 
        {
        	if(ConfigManager.isDebug)
    		{
    			LaiLog.i("UserManager", "AccountCenter");
    		}
            // The listener is stored and AccountCenterActivity started with no login check, unlike
            // Logout and ChangeAccount.
            Platform.setListener(listener);
            Intent i = new Intent(ctx, AccountCenterActivity.class);
            ctx.startActivity(i);
            init_status = PlatformBean.SUCCESSCODE;
        }
        else
        {
        	 init_status = PlatformBean.INITSDKERROR;
        }
        return init_status;
    }
    
    /**
     * 游戏切换账号
     * @param ctx
     */
    public static int ChangeAccount(Context ctx,PlatformListener listener) {
    	int init_status;
        if (ConfigManager.isInitSDK()) 
        {
            if(ConfigManager.isDebug)
            {
                LaiLog.i("UserManager", "ChangeAccount");
            }
            
            if (LoginService.isLogin()) {
            	Platform.setListener(listener);
                // Clears the auto-login flag that Login reads through
                // GeneraryUsing.getIsAutoLogin. Both of Login's auto-login branches require that
                // flag, so the next Login opens LoginActivity instead of auto-login.
                GeneraryUsing.setIsAutoLogin(ctx, false); 
                LoginService loginService = new LoginService();
                loginService.logout(ctx);
                init_status = PlatformBean.SUCCESSCODE;
            }
            else
            {
            	init_status = PlatformBean.LOGIN_STATUS_ERROR;
            }
        } 
        else
        {
        	init_status = PlatformBean.INITSDKERROR;
        }
        return init_status;
    }
    
}
