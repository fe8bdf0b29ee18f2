/*
 * Signs users in against a SOAP endpoint and keeps the resulting login state in static fields
 * shared by every instance. login and loginFB build a customerCustomersdklogin envelope, post it
 * asynchronously and hand the raw reply to the HttpResultCallBack given at construction; without a
 * callback the reply is dropped. The autoLogin overloads choose between showing a LoginDialog,
 * logging in at once with the stored password, or opening LoginActivity. logout clears the static
 * state, tells the platform listener and reopens LoginActivity.
 */
package com.landelia.sdk.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.landelia.sdk.activity.LoginActivity;
import com.landelia.sdk.http.AsyncHttpClient;
import com.landelia.sdk.http.AsyncHttpResponseHandler;
import com.landelia.sdk.listener.HttpResultCallBack;
import com.landelia.sdk.platform.ConfigManager;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.platform.UserManager;
import com.landelia.sdk.util.GeneraryUsing;
import com.landelia.sdk.util.LaiLog;
import com.landelia.sdk.util.LoginDialog;
import com.landelia.sdk.util.ProgressDialog;
import com.landelia.sdk.util.ResUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class LoginService {

	/**
	 * Static, so all instances share it; each login call overwrites it before posting, and the
	 * response handlers read it when the reply arrives, seeing whichever context was stored last.
	 */
	private static Context mContext;
	/**
	 * Receives the outcome of login and loginFB; with the no-argument constructor it stays null,
	 * and then replies and errors are ignored apart from the platform listener notice for
	 * automatic logins.
	 */
	private HttpResultCallBack callBack;
	
	/**
	 * Within this class only setLoginUserInfo sets it true and only logout sets it false; being
	 * public, it can also be written elsewhere.
	 */
	public static boolean isLogin = false;
	
	private String userName;
	
	/**
	 * The signed-in player, set by setLoginUserInfo and cleared by logout; null until a login has
	 * been recorded.
	 */
	private static User user;
	
	/**
	 * Holds the login kind chosen by the latest autoLogin call on this instance; it starts at 0.
	 */
	private int type = 0;
	
	public LoginService(){
		
	}

	public LoginService(HttpResultCallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Stores the player in the shared static field and sets isLogin, so getUser and isLogin give
	 * the same answer on every instance until logout.
	 */
	public static void setLoginUserInfo(User user) {
		LoginService.user = user;
		isLogin = true;
	}
	
	public static User getUser() {
		return user;
	}
	
	public static boolean isLogin() {
		return isLogin;
	}
	
	/* 转义XML特殊字符，null按"null"写入 */
	private static String escapeXml(String value) {
		// String.valueOf turns null into the four letters null instead of throwing, and htmlEncode
		// then writes markup characters as entities, for example a&b becomes a&amp;b, so the value
		// stays text inside its element.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/* 用户登录   */
	public void login(Context context, final String userName, final String userPwd , final boolean autoLogin){
		mContext = context;
		// Both credentials must be non-null and non-empty; otherwise no request is sent and only
		// the callback is told, with no listener notice even when autoLogin is true.
		if(userName!=null&&!"".equals(userName) && userPwd!=null&&!"".equals(userPwd)){
			AsyncHttpClient client = new AsyncHttpClient(context);
            String urlString = PlatformBean.SOAPLOGINURL;
            String soapxml = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";

            soapxml += "<soapenv:Header/>";
            soapxml += "<soapenv:Body>";
            soapxml += "<urn:customerCustomersdklogin soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">";
            // Platform.sessionid and PlatformBean.GAME_ID are written as they are; only the
            // user-supplied email and password pass through escapeXml.
            soapxml += "<sessionId xsi:type=\"xsd:string\">"+Platform.sessionid+"</sessionId>";

            soapxml += "<filters xsi:type=\"urn:filters\">";
            soapxml += "<filter xsi:type=\"urn:associativeArray\" soapenc:arrayType=\"urn:associativeEntity[]\">";

            soapxml += "<item>";
            soapxml += "<key>email</key>";
            soapxml += "<value>"+escapeXml(userName)+"</value>";
            soapxml += "</item>";

            soapxml += "<item>";
            soapxml += "<key>password</key>";
            soapxml += "<value>"+escapeXml(userPwd)+"</value>";
            soapxml += "</item>";
            soapxml += "<item>";
            soapxml += "<key>gameid</key>";
            soapxml += "<value>"+PlatformBean.GAME_ID+"</value>";
            soapxml += "</item>";

            soapxml += "</filter>";

            soapxml += "<complex_filter xsi:type=\"urn:complexFilterArray\" soapenc:arrayType=\"urn:complexFilter[]\"/>";
            soapxml += "</filters>";

            soapxml += "</urn:customerCustomersdklogin>";
            soapxml += "</soapenv:Body>";
            soapxml += "</soapenv:Envelope>";

            HttpEntity entity = null;
            try{
            	entity = new StringEntity(soapxml, "UTF-8");
            }catch(Exception e){
            	 e.printStackTrace();
            }
            String contentType = "text/xml;charset=UTF-8";
            client.post(null, urlString, entity, contentType, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    // Every successful HTTP reply first clears the stored third-party login with
                    // empty strings, before the body is looked at; loginFB makes the same call
                    // with true as the last argument.
                    super.onSuccess(response);
                    //第三方登录的用户名和密码改为空 注意
                    GeneraryUsing.saveThirdLoginUser(mContext, "", "", "",false);
                    try{
                    	
                    	if(callBack != null){
                    		LaiLog.e(">>>>>>>>>", response);
                    		// The raw SOAP reply is handed over unparsed, and autoLogin tells the
                    		// callback whether the request came from an automatic login.
                    		callBack.dealLoginResult(response , autoLogin);
                    	}
                     
                    }catch(Exception e){
                    	// An exception thrown while the callback handles the reply becomes a
                    	// request error, and for automatic logins the platform listener also
                    	// receives LOGIN_STATUS_ERROR.
                    	e.printStackTrace();
                    	if(callBack != null){
                    		callBack.dealRequestError("登錄請求異常");                    		
                    	}
                    	if(autoLogin){
                    		Platform.getInstance().getListener().loginResult(PlatformBean.LOGIN_STATUS_ERROR, null);
                    	}
                    }
                   
                }

                // Network or HTTP failure: the callback gets a generic failure message and, for
                // automatic logins, the platform listener is told the login failed.
                @Override
                public void onFailure(Throwable error) {
                	if(ConfigManager.isDebug){
                	     LaiLog.i("LoginService", "login"+"登录失败");
                	}
                	if(callBack != null){
                		callBack.dealRequestError("登錄失敗");                		
                	}
                	if(autoLogin){
                		Platform.getInstance().getListener().loginResult(PlatformBean.LOGIN_STATUS_ERROR, null);
                	}
                }
            });
			
		}else{
			if(callBack != null){
        		callBack.dealRequestError("用戶名或者密碼爲空");
        	}
		}
	}
	
	/**
	 * Sends the same request as login plus an fbtoken item; only the token is checked, so userName
	 * and userPwd may be empty, and a null one is sent as the text null.
	 */
	public void loginFB(Context context, final String userName, final String userPwd , final boolean autoLogin,final String fbtoken){
		mContext = context;
		if(fbtoken!=null&&!"".equals(fbtoken)){
			AsyncHttpClient client = new AsyncHttpClient(context);
			String urlString = PlatformBean.SOAPLOGINURL;
			String soapxml = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			
			soapxml += "<soapenv:Header/>";
			soapxml += "<soapenv:Body>";
			soapxml += "<urn:customerCustomersdklogin soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			soapxml += "<sessionId xsi:type=\"xsd:string\">"+Platform.sessionid+"</sessionId>";
			
			soapxml += "<filters xsi:type=\"urn:filters\">";
			soapxml += "<filter xsi:type=\"urn:associativeArray\" soapenc:arrayType=\"urn:associativeEntity[]\">";
			
			soapxml += "<item>";
			soapxml += "<key>email</key>";
			soapxml += "<value>"+escapeXml(userName)+"</value>";
			soapxml += "</item>";
			
			soapxml += "<item>";
			soapxml += "<key>password</key>";
			soapxml += "<value>"+escapeXml(userPwd)+"</value>";
			soapxml += "</item>";
	        soapxml += "<item>";
	        soapxml += "<key>gameid</key>";
	        soapxml += "<value>"+PlatformBean.GAME_ID+"</value>";
	        soapxml += "</item>";
			
			 soapxml += "<item>";
	         soapxml += "<key>fbtoken</key>";
	         soapxml += "<value>"+escapeXml(fbtoken)+"</value>";
	         soapxml += "</item>";
			
			soapxml += "</filter>";
			
			soapxml += "<complex_filter xsi:type=\"urn:complexFilterArray\" soapenc:arrayType=\"urn:complexFilter[]\"/>";
			soapxml += "</filters>";
			
			soapxml += "</urn:customerCustomersdklogin>";
			soapxml += "</soapenv:Body>";
			soapxml += "</soapenv:Envelope>";
			
			HttpEntity entity = null;
			try{
				entity = new StringEntity(soapxml, "UTF-8");
			}catch(Exception e){
				e.printStackTrace();
			}
			String contentType = "text/xml;charset=UTF-8";
			client.post(null, urlString, entity, contentType, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					//第三方登录的用户名和密码改为空 注意
					GeneraryUsing.saveThirdLoginUser(mContext, "", "", "",true);
					try{
						
						if(callBack != null){
							LaiLog.e(">>>>>>>>>", response);
							callBack.dealLoginResult(response , autoLogin);
						}
						
					}catch(Exception e){
						e.printStackTrace();
						if(callBack != null){
							callBack.dealRequestError("登錄請求異常");                    		
						}
						if(autoLogin){
							Platform.getInstance().getListener().loginResult(PlatformBean.LOGIN_STATUS_ERROR, null);
						}
					}
					
				}
				
				@Override
				public void onFailure(Throwable error) {
					if(ConfigManager.isDebug){
						LaiLog.i("LoginService", "login"+"登录失败");
					}
					if(callBack != null){
						callBack.dealRequestError("登錄失敗");                		
					}
					if(autoLogin){
						Platform.getInstance().getListener().loginResult(PlatformBean.LOGIN_STATUS_ERROR, null);
					}
				}
			});
			
		}else{
			if(callBack != null){
				callBack.dealRequestError("facebook登录失败");
			}
		}
	}
	
	/**
	 * 注销，修改登录状态
	 * @param context
	 */
	public void logout(Context context) {
		// State is cleared before the listener is notified, so a listener that calls isLogin or
		// getUser already sees the logged-out state.
		isLogin = false;
		if(user != null){
			user = null;			
		}
		Platform.getInstance().getListener().logout();
		// With a null context the user is still logged out, but no login screen is opened.
		if(context!=null){
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * With isShowDelayLogin false no login is attempted and LoginActivity opens. Otherwise
	 * UserManager.getShowAutoLoginView decides between handing the work to a LoginDialog and
	 * logging in here with the password stored for un.
	 */
	public void autoLogin(Context context, final String un, final boolean isShowDelayLogin,boolean isFast){
		if(ConfigManager.isDebug){
			LaiLog.i("LoginService", "autoLogin"+"0");
		}
		userName = un;
		// FASTLOGIN marks a fast login and LOGIN a normal one. The value is passed to the dialog or
		// the callback, which act on it.
		if(isFast){
			type = HttpResultCallBack.FASTLOGIN;
		}else{
			type = HttpResultCallBack.LOGIN;
		}
		if(isShowDelayLogin){
			if(UserManager.getShowAutoLoginView()){
				LoginDialog loginDialog = new LoginDialog(context, ResUtils.getStyle("ProgressDialog", context));
				loginDialog.setUserName(un);
				loginDialog.setLoginType(type);
				loginDialog.show();
			}else{
				// A progress dialog that neither touch outside nor back can dismiss; this method
				// never closes it, but hands it to the HttpResultCallBack below.
				ProgressDialog progressDialog = ProgressDialog.createDialog(context, "progress_dialog");
				progressDialog.setMessage("正在登錄");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				// If no usable password is stored for un, login sends nothing and only reports an
				// error to the callback, leaving the progress dialog showing.
				final String pwd = GeneraryUsing.getPasswordByUsername(context, un);
				// A fresh LoginService is used so its callback carries the dialog and type;
				// passing true as autoLogin makes failures also reach the platform listener.
				LoginService loginService = new LoginService(new HttpResultCallBack(context, un, pwd,progressDialog,type));
				loginService.login(context, un, pwd, true);
			}
		}else{
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 第三方登录
	 * @param context
	 * @param loginType 登录类型 "1"到"4"
	 */
	public void autoLogin(Context context,String loginType,String loginCookie,String un, final boolean isShowDelayLogin){
		userName = un;
		// An unrecognised loginType leaves type at this instance's previous value, which is LOGIN
		// for a fresh instance.
		if("1".equals(loginType)){
			type = HttpResultCallBack.BAIDULOGIN;
		}else if("2".equals(loginType)){
			type = HttpResultCallBack.SINALOGIN;
		}else if("3".equals(loginType)){
			type = HttpResultCallBack.RENRENLOGIN;
		}else if("4".equals(loginType)){
			type = HttpResultCallBack.TENGXUNLOGIN;
		}
		// Here isShowDelayLogin alone decides; UserManager.getShowAutoLoginView is not consulted.
		if(isShowDelayLogin){
			LoginDialog loginDialog = new LoginDialog(context, ResUtils.getStyle("ProgressDialog", context));
			loginDialog.setUserName(un);
			loginDialog.setLoginType(type);
			loginDialog.show();
		}else{
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
}
