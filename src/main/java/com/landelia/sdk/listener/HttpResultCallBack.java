/*
 * Turns the text of login and registration web-service responses into SDK events, pulling values
 * out of XML-like tags with regular expressions instead of a parser. dealLoginResult reads
 * customer_id, email, sign and ts. When both customer_id and email are present, it builds a User
 * and passes it to getUserVerification. That method stores the user, saves the constructor's
 * credentials, tells the Platform listener and closes the login or register screen. reg_result, on
 * success, starts a LoginService login that is given this same callback object. Every path,
 * whether it succeeds or fails, dismisses the shared progress dialog if it is showing.
 */
package com.landelia.sdk.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.landelia.sdk.activity.LoginActivity;
import com.landelia.sdk.activity.RegisterActivity;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.services.LoginService;
import com.landelia.sdk.services.User;
import com.landelia.sdk.util.GeneraryUsing;
import com.landelia.sdk.util.LaiLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpResultCallBack {
    /**
     * Values for loginType; getUserVerification only tests LOGIN, FASTLOGIN and FASTREGISTER, so
     * any other type stores the user without calling loginResult or saving credentials.
     */
    public static final int BAIDULOGIN = 1;
    public static final int FASTLOGIN = 6;
    public static final int FASTREGISTER = 5;
    public static final int GUESTLOGIN = 10;
    public static final int LOGIN = 0;
    public static final int RENRENLOGIN = 3;
    public static final int SINALOGIN = 2;
    public static final int TENGXUNLOGIN = 4;
    private Context context;
    private Dialog dialog;
    private int loginType = 0;
    private String userName;
    private String userPwd;

    /**
     * userName and userPwd are the credentials that getUserVerification saves and that reg_result
     * logs in with after registration.
     */
    public HttpResultCallBack(Context context, String userName, String userPwd, Dialog dialog, int loginType) {
        this.context = context;
        this.userName = userName;
        this.userPwd = userPwd;
        this.dialog = dialog;
        this.loginType = loginType;
    }

    /**
     * Leaves userName and userPwd null, so a later saveLoginUser call receives nulls.
     */
    public HttpResultCallBack(Context context, Dialog dialog, int loginType) {
        this(context, null, null, dialog, loginType);
    }

    public void dealLoginResult(String result, boolean isAuto) {
        try {
            String code = null;
            // Each loop keeps only the last match, so when a tag repeats the final one wins;
            // [^<]+? also rejects empty values. On success, code only signals that customer_id was
            // found, and its text is never used.
            Matcher matcher = Pattern.compile("(customer_id xsi:type=\"xsd:int\")([^<]+?)(</customer_id>)").matcher(result);
            while (matcher.find()) {
                code = matcher.group(2);
            }
            String username = null;
            Matcher emailMatcher = Pattern.compile("(<email xsi:type=\"xsd:string\">)([^<]+?)(</email>)").matcher(result);
            while (emailMatcher.find()) {
                username = emailMatcher.group(2);
            }
            String sign = null;
            Matcher signMatcher = Pattern.compile("(<sign xsi:type=\"xsd:string\">)([^<]+?)(</sign>)").matcher(result);
            while (signMatcher.find()) {
                sign = signMatcher.group(2);
            }
            String timestamp = null;
            Matcher tsMatcher = Pattern.compile("(<ts xsi:type=\"xsd:string\">)([^<]+?)(</ts>)").matcher(result);
            while (tsMatcher.find()) {
                timestamp = tsMatcher.group(2);
            }
            // A missing customer_id or email counts as failure; a faultcode of "1" selects the
            // wrong-credentials message, and any other value, or no faultcode at all, gives the
            // generic system-error message.
            if (code == null || username == null) {
                Matcher faultMatcher = Pattern.compile("(<faultcode>)([^<]+?)(</faultcode>)").matcher(result);
                while (faultMatcher.find()) {
                    code = faultMatcher.group(2);
                }
                if ("1".equals(code)) {
                    code = "帳號密碼錯誤";
                } else {
                    code = "系統錯誤";
                }
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                Toast.makeText(this.context, code, Toast.LENGTH_SHORT).show();
                // Only an automatic login reports LOGIN_STATUS_ERROR with a null user to the
                // listener; a manual attempt ends with just the toast.
                if (isAuto) {
                    Platform.getInstance().getListener().loginResult(PlatformBean.LOGIN_STATUS_ERROR, null);
                    return;
                }
                return;
            }
            User userInfo = new User();
            // The email value is used as both uid and email, and name stays empty.
            userInfo.uid = username;
            userInfo.sign = sign;
            userInfo.name = "";
            userInfo.email = username;
            userInfo.timestamp = timestamp;
            LaiLog.e("HttpResultCallBack", "登錄成功  uid=" + userInfo.uid);
            getUserVerification(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
    }

    public void reg_result(Context context, String username, String password, String response) {
        try {
            String result = null;
            // Success is judged only by whether a result element is present, whatever its value.
            Matcher matcher = Pattern.compile("(<result xsi:type=\"xsd:int\">)([^<]+?)(</result>)").matcher(response);
            while (matcher.find()) {
                result = matcher.group(2);
            }
            if (result != null) {
                Platform.getInstance().getListener().registerResult(1);
                // The login uses the credentials captured by the constructor, and the placeholder
                // User stored below is set right after the login call is made.
                LoginService loginService = new LoginService(this);
                loginService.login(context, this.userName, this.userPwd, false);
                User user = new User();
                user.uid = this.userName;
                user.face = "";
                user.name = "";
                user.nickName = "";
                LoginService.setLoginUserInfo(user);
            } else {
                String message = null;
                Matcher faultMatcher = Pattern.compile("(<faultcode>)([^<]+?)(</faultcode>)").matcher(response);
                while (faultMatcher.find()) {
                    message = faultMatcher.group(2);
                }
                Log.e("ka", String.valueOf(message));
                // A faultcode of "100" maps to the duplicate-username message; everything else
                // becomes the system-error message.
                if ("100".equals(message)) {
                    message = "用戶名重複";
                } else {
                    message = "系統錯誤";
                }
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * For failures before any response is parsed: close the dialog and show the given text,
     * without notifying the listener.
     */
    public void dealRequestError(String message) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }


    public void getUserVerification(User userInfo) {
        LoginService.setLoginUserInfo(userInfo);
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        GeneraryUsing.setGuestFlag(this.context, false);
        // First-boot state is read before the listener is told and is cleared only afterwards, so
        // it is still set while loginResult runs.
        boolean isFirstBoot = GeneraryUsing.isFirstBoot(this.context);
        if (this.loginType == FASTREGISTER) {
            GeneraryUsing.saveLoginUser(this.context, this.userName, this.userPwd);
            Platform.getInstance().getListener().loginResult(PlatformBean.LOGIN_STATUS_SUCC, userInfo);
        } else if (this.loginType == LOGIN || this.loginType == FASTLOGIN) {
            GeneraryUsing.saveLoginUser(this.context, this.userName, this.userPwd);
            Platform.getInstance().getListener().loginResult(PlatformBean.LOGIN_STATUS_SUCC, userInfo);
        }
        if (isFirstBoot) {
            GeneraryUsing.setFisrtBoot(this.context, false);
        }
        // Only a LoginActivity or RegisterActivity context is finished; any other caller's screen
        // stays open.
        if ((this.context instanceof LoginActivity) || (this.context instanceof RegisterActivity)) {
            Activity activity = (Activity) this.context;
            activity.finish();
        }
    }
}
