/*
 * Shows the remembered account and its type, then either counts down to an automatic login or only
 * shows a checking message, depending on the account type. setUserName and setLoginType must be
 * called before show, because the show listener reads both to fill the labels and choose the
 * handler message. The handler reposts itself once a second, decrementing delayCount, and for
 * normal accounts calls dealAutoLogin when the count reaches zero. Tapping the switch button
 * cancels pending messages and opens LoginActivity instead.
 */
package com.landelia.sdk.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.sdk.activity.LoginActivity;
import com.landelia.sdk.listener.HttpResultCallBack;
import com.landelia.sdk.platform.UserManager;
import com.landelia.sdk.services.LoginService;

@SuppressLint("NewApi")
public class LoginDialog extends Dialog implements View.OnClickListener {
	private TextView currentAccount;
	private TextView accountType;
	private TextView waitTime;
	private Button changeAccountLogin;
	private Context context;
	private HttpResultCallBack callBack;
	/**
	 * Seconds left in the countdown. Example: a delay of 3 shows 3, 2, 1 at one-second steps, and
	 * the fourth message, about 3 seconds after show, starts the login.
	 */
	private int delayCount = 0;
	private String userName;// 自動登入最後的賬號
	private int type;// 自動登入賬號的類型
	/**
	 * Set true on show and false by onClick; dealAutoLogin does nothing while it is false.
	 */
	private boolean isDelayLogin;
	// what == 1: 倒數後自動登錄; what == 2: 只顯示檢測狀態
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (delayCount > 0) {
					waitTime.setText("賬號檢測中..." + delayCount + "秒後自動登錄");
					delayCount--;
					// A fresh Message is built because the one being handled still belongs to the
					// Looper; copying obj carries the username through every tick.
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.obj = msg.obj;
					handler.sendMessageDelayed(msg1, 1 * 1000);
				} else {
					dealAutoLogin(msg);
					handler.removeMessages(1);
				}
			} else if (msg.what == 2) {
				if (delayCount > 0) {
					waitTime.setText("檢測賬號中...");
					delayCount--;
					Message msg1 = new Message();
					msg1.what = 2;
					msg1.obj = msg.obj;
					handler.sendMessageDelayed(msg1, 1 * 1000);
				} else {
					// For third-party accounts the countdown just stops; nothing here dismisses
					// the dialog, so it stays until the user taps the switch button.
					handler.removeMessages(2);
				}
			}

		}
	};

	public LoginDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starting the animation here rather than in onCreate ensures the view is attached; it is
		// started again on every focus change.
		ImageView imageView = (ImageView) this
				.findViewById(ResUtils.getId("game_loading_image", context));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResUtils.getLayout("login_dialog", context));

		currentAccount = (TextView) findViewById(ResUtils.getId(
				"game_current_account", context));
		accountType = (TextView) findViewById(ResUtils.getId(
				"game_account_type", context));
		waitTime = (TextView) findViewById(ResUtils.getId("game_wait_time",
				context));
		changeAccountLogin = (Button) findViewById(ResUtils.getId(
				"game_change_user", context));
		changeAccountLogin.setOnClickListener(this);
		this.setCancelable(false);// 默認設置點擊對話框不能取消
		this.setCanceledOnTouchOutside(false);
		this.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// The count is reloaded on each show, so showing the dialog again restarts the
				// countdown.
				delayCount = UserManager.getDelayTime();
				isDelayLogin = true;
				Message msg = new Message();

				switch (type) {

				case HttpResultCallBack.LOGIN:
				// Only LOGIN and FASTLOGIN put the user name in msg.obj; dealAutoLogin reads it back as
				// the username, so other branches never reach auto login.
				case HttpResultCallBack.FASTLOGIN:
					currentAccount.setText(userName);
					accountType.setText("正常帳號");
					msg.what = 1;
					msg.obj = userName;
					break;
				case HttpResultCallBack.BAIDULOGIN:
					currentAccount.setText(userName);
					accountType.setText("百度");
					msg.what = 2;
					break;
				case HttpResultCallBack.SINALOGIN:
					currentAccount.setText(userName);
					accountType.setText("新浪微博");
					msg.what = 2;
					break;
				case HttpResultCallBack.RENRENLOGIN:
					currentAccount.setText(userName);
					accountType.setText("人人網");
					msg.what = 2;
					break;
				case HttpResultCallBack.TENGXUNLOGIN:
					currentAccount.setText(userName);
					accountType.setText("騰訊");
					msg.what = 2;
					break;
				// For an unknown type msg.what stays 0, which the handler ignores, so no countdown
				// runs.
				default:
					break;
				}
				handler.sendMessage(msg);
			}
		});
		this.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLoginType(int type) {
		this.type = type;
	}

	@Override
	public void onClick(View v) {

		// Clearing the flag and the pending countdown messages ends the countdown without logging
		// in after the user switched accounts.
		this.isDelayLogin = false;
		handler.removeCallbacksAndMessages(null);
		this.dismiss();

		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Looks up the stored password for the username carried in the message. Without a network
	 * connection it closes the dialog and sends the user to LoginActivity; otherwise it starts a
	 * LoginService login with that username and password.
	 */
	private void dealAutoLogin(Message msg) {
		if (isDelayLogin) {
			String username = (String) msg.obj;
			String password = GeneraryUsing.getPasswordByUsername(context,
					username);
			if (!GeneraryUsing.isNetworkAvailable(context)) {
				this.dismiss();
				GeneraryUsing.showToast(context, "網路沒有連接");
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			} else {
				waitTime.setText("正在自動登錄中...");
				// Hiding the button keeps the user from switching accounts once the login request
				// has been sent.
				changeAccountLogin.setVisibility(View.GONE);
				callBack = new HttpResultCallBack(context, username, password,
						this, type);
				LoginService loginService = new LoginService(callBack);
				loginService.login(context, username, password, true);
			}

		}
	}
}
