/*
 * Shows the logged-in account and lets the player log out, using views built in code with no
 * layout resource. onCreate reads LoginService.getUser() once and shows the uid, or a
 * not-logged-in text when there is no user. Clicking the button logs out through LoginService. It
 * then reports the uid to the Platform listener through userInitiativeLogoutResult and closes the
 * screen.
 */
package com.landelia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.services.LoginService;
import com.landelia.sdk.services.User;

/**
 * 用戶中心：顯示登入的帳號，可登出
 */
public class AccountCenterActivity extends Activity implements View.OnClickListener {

	private TextView accountText;
	private Button logoutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.accountText = new TextView(this);
		// Read only at creation. The text does not update if the login state changes while the
		// screen is open.
		User user = LoginService.getUser();
		this.accountText.setText(user != null ? "帳號: " + user.uid : "未登錄");
		layout.addView(this.accountText);
		this.logoutBtn = new Button(this);
		this.logoutBtn.setText("登出");
		this.logoutBtn.setOnClickListener(this);
		layout.addView(this.logoutBtn);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// The user is read before logout, so the uid that was logged in can still be reported
		// after logout has run.
		User user = LoginService.getUser();
		new LoginService().logout(null);
		// Goes to the listener held by Platform. RegisterJobsTest expects this call to be recorded
		// as "userLogout 71".
		Platform.getInstance().getListener().userInitiativeLogoutResult(
				PlatformBean.USER_INITIATIVE_LOGOUT_SUCC, user != null ? user.uid : null);
		finish();
	}
}
