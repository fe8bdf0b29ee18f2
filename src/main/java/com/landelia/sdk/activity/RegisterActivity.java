/*
 * Collects an email, a password typed twice and agreement to the service terms, validates them
 * locally, and starts a registration request through RegisterService with a FASTREGISTER callback.
 * All buttons share onClick, which tells them apart by view id. Both the back button and the
 * hardware back key start a new LoginActivity and finish this one. onTouchEvent swallows touches
 * that land outside the window.
 */
package com.landelia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.landelia.sdk.listener.HttpResultCallBack;
import com.landelia.sdk.services.RegisterService;
import com.landelia.sdk.services.User;
import com.landelia.sdk.util.GeneraryUsing;
import com.landelia.sdk.util.ResUtils;

public class RegisterActivity extends BaseActivity
		implements View.OnClickListener {

	// title部分的登入button
	private Button backBtn;
	// 注册button
	private Button registerBtn;
	// 用户服务协议button
	private TextView agreementBtn;
	// 帐号Edittext
	private EditText username;
	// 第一次密码Edittext
	private EditText password;
	// 第二次密码Edittext
	private EditText confirmPassword;
	// 同意用户服务协议checkbox
	private CheckBox agreeCheckBox;
	// 登录cookie
	private static String cookie = null;
	// 用户信息
	private static User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayout(
				"activity_register", RegisterActivity.this));

		// 协议button
		this.agreementBtn = ((TextView) findViewById(ResUtils.getId(
				"register_agreement", RegisterActivity.this)));
		this.agreementBtn.setOnClickListener(this);
		// 返回login画面button
		this.backBtn = ((Button) findViewById(ResUtils.getId(
				"register_back", RegisterActivity.this)));
		this.backBtn.setOnClickListener(this);
		// 注册button
		this.registerBtn = ((Button) findViewById(ResUtils.getId(
				"register_register", RegisterActivity.this)));
		this.registerBtn.setOnClickListener(this);

		// 帐号,密码,确认密码EditText
		this.username = ((EditText) findViewById(ResUtils.getId(
				"register_username", RegisterActivity.this)));
		this.password = ((EditText) findViewById(ResUtils.getId(
				"register_password", RegisterActivity.this)));
		this.confirmPassword = ((EditText) findViewById(ResUtils.getId(
				"register_password_", RegisterActivity.this)));

		// 同意checkbox
		this.agreeCheckBox = ((CheckBox) findViewById(ResUtils.getId(
				"register_agree", RegisterActivity.this)));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// cookie and user are static, so all instances share them. Saving happens only for a
		// non-blank cookie, and the user fields are saved alongside it so both come back in
		// onRestoreInstanceState.
		if ((cookie != null) && (cookie.trim().length() > 0)) {
			outState.putString("cookie", cookie);
			outState.putString("uid", user.uid);
			outState.putString("face", user.face);
			outState.putString("name", user.name);
			outState.putString("email", user.email);
			outState.putString("nickName", user.nickName);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// A bundle saved without a cookie yields null strings here, so the cookie and every
			// user field restore as null.
			cookie = savedInstanceState.getString("cookie");
			user = new User();
			user.uid = savedInstanceState.getString("uid");
			user.face = savedInstanceState.getString("face");
			user.name = savedInstanceState.getString("name");
			user.email = savedInstanceState.getString("email");
			user.nickName = savedInstanceState.getString("nickName");
		}
	}

	@Override
	public void onClick(View v) {
		// 用户服务协议
		if (this.agreementBtn.getId() == v.getId()) {
			Intent intent = new Intent(RegisterActivity.this,
					AgreementActivity.class);
			startActivity(intent);
		}
		// 注册
		else if (this.registerBtn.getId() == v.getId()) {
			if (!GeneraryUsing.isNetworkAvailable(RegisterActivity.this)) {

				GeneraryUsing.showToast(this, "網路沒有連接");

			} else {
				String name = this.username.getEditableText().toString();
				String pwd = this.password.getEditableText().toString();
				// 第二次密码
				String confirmPwd = this.confirmPassword.getEditableText().toString();
				// 检查帐号、密码等是否正确
				if (verificationUserInfo(name, pwd, confirmPwd)) {

					showDialog("正在注冊");

					// The callback gets the name, the password and the progress dialog just shown;
					// FASTREGISTER selects its handling mode.
					HttpResultCallBack callBack = new HttpResultCallBack(
							RegisterActivity.this, name, pwd, dialog, HttpResultCallBack.FASTREGISTER);

					this.registerService = new RegisterService(callBack);
					this.registerService.register(RegisterActivity.this, name,
							pwd);
				}

			}
		}
		// 返回登入画面
		else if (this.backBtn.getId() == v.getId()) {
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a fresh LoginActivity, because LoginActivity finished itself when it opened
		// this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 验证输入的注册信息
	 * 
	 * @param email
	 *            (用户注册使用的帐号)
	 * @param pwd
	 *            用户管理第一次密码
	 * @param confirmPwd
	 *            用户管理第二次密码
	 * @return true(验证输入的用户信息可以通过)
	 */
	private boolean verificationUserInfo(String email, String pwd, String confirmPwd) {
		// Checks stop at the first failure and show one toast. Example: a.b@c-d.com passes the
		// email pattern, while a@b fails because the domain needs a dot part. abc123 passes the
		// password pattern; abc12 is too short, and abc_123 has a character that is neither letter
		// nor digit.
		boolean isPass = false;
		// 检查帐号
		if ((email == null) || (!email.matches(
				"^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"))) {
			GeneraryUsing.showToast(this, "郵箱格式錯誤?");
		}
		// 检查第一次密码输入的格式
		else if ((pwd == null) || (!pwd.matches("^[0-9a-zA-Z]{6,16}$"))) {
			GeneraryUsing.showToast(this, "密碼必須爲6-16位數字/字母");
		}
		// 检查两次输入的密码是否相同
		else if (!pwd.equals(confirmPwd)) {
			GeneraryUsing.showToast(this, "兩次密碼不一致");
		}
		// 请同意用户服务协议
		else if (this.agreeCheckBox.isChecked() == false) {
			GeneraryUsing.showToast(this, "請同意用戶服務協議");
		} else {
			isPass = true;
		}

		return isPass;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes a touch-down outside the window, so the base Activity handling, which can close
		// the activity on an outside touch, does not run.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (isOutOfBounds(this, event))) {
			return true;
		}

		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Example: with a width of 720 and a slop of 16, x of 737 counts as outside and 736 as
		// inside; coordinates are relative to this window.
		int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > decorView.getWidth() + slop)
				|| (y > decorView.getHeight() + slop);
	}

}
