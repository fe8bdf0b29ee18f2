/*
 * Builds the login screen and sends typed credentials, a quick-registered account or a Facebook
 * access token to the SDK login service. initView wires the views and Facebook callbacks once from
 * onCreate. onResume refills the account fields from saved login data each time the screen
 * returns. The single onClick routes clicks by comparing view ids. The login button, the
 * quick-register confirm dialog and both Facebook success callbacks all end in loginAction, which
 * picks a fast-login or normal callback and starts the request. onActivityResult must forward
 * results to the shared CallbackManager, or no Facebook callback fires.
 */
package com.landelia.sdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.landelia.sdk.http.AsyncHttpClient;
import com.landelia.sdk.http.AsyncHttpResponseHandler;
import com.landelia.sdk.http.RequestParams;
import com.landelia.sdk.listener.HttpResultCallBack;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.services.LoginService;
import com.landelia.sdk.util.GeneraryUsing;
import com.landelia.sdk.util.ResUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the screen, so onClick tells them apart by view
 * id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // 登入button
    private Button loginBtn;
    // 注册button
    private Button registerBtn;
    /**
     * Quick-register button; the server-created account it returns is filled into the fields and
     * then logged in through loginBtn.
     */
    private Button qregisterBtn;
    // 找回密码button
    private Button findPwdBtn;
    // 自动登入checkbox
    private CheckBox autoCheckBox;
    // 帐号EditText
    private EditText usernameText;
    // 密码EditText
    private EditText passwordText;
    // 选择账号的ImageView
    private ImageView allUsersBtn;
    /**
     * Saved account names shown in the chooser. It is filled only in onResume, and only when more
     * than one saved account exists; it is not filled while the arrow is hidden.
     */
    private String[] allUsers;
    /** 當前選中帳號暫存變量 */
    private int userSelected;
    private final String TAG = this.getClass().getSimpleName();
    private LoginButton fb_login;
    /**
     * Shared by the LoginButton and LoginManager registrations; onActivityResult feeds it so that
     * their callbacks run.
     */
    private CallbackManager callbackManager;
    private String fbToken;
    private String fbUserId;
    /**
     * getFaceBookToken sets this to true and a password login sets it to false, each just before
     * calling loginAction, which takes the value as a parameter.
     */
    private boolean isFB = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there resolves ids
        // inside this layout.
        setContentView(ResUtils.getLayout(
                "activity_login", LoginActivity.this));

        initView();
    }

    public void initView() {
        this.allUsersBtn = (ImageView) findViewById(ResUtils.getId(
                "login_down_arrow", LoginActivity.this));
        this.allUsersBtn.setOnClickListener(this);
        this.usernameText = ((EditText) findViewById(ResUtils.getId(
                "login_username", LoginActivity.this)));
        this.passwordText = ((EditText) findViewById(ResUtils.getId(
                "login_password", LoginActivity.this)));

        this.loginBtn = ((Button) findViewById(ResUtils.getId(
                "login_login", LoginActivity.this)));
        this.loginBtn.setOnClickListener(this);
        this.registerBtn = ((Button) findViewById(ResUtils.getId(
                "login_register", LoginActivity.this)));
        this.registerBtn.setOnClickListener(this);
        this.qregisterBtn = ((Button) findViewById(ResUtils.getId(
                "login_qregister", LoginActivity.this)));
        this.qregisterBtn.setOnClickListener(this);
        this.findPwdBtn = ((Button) findViewById(ResUtils.getId(
                "login_findPwd", LoginActivity.this)));
        this.findPwdBtn.setOnClickListener(this);
        this.autoCheckBox = ((CheckBox) findViewById(ResUtils.getId(
                "login_autologin", LoginActivity.this)));

        // fb登入
        fb_login = (LoginButton) findViewById(ResUtils.getId(
                "bt_fb_login", LoginActivity.this));
        // Requests the same two read permissions as the automatic login further down.
        fb_login.setReadPermissions(Arrays.asList("public_profile", "email"));

        callbackManager = CallbackManager.Factory.create();
        // Both success paths, this button and the automatic login below, pass the token to
        // getFaceBookToken, which starts the SDK login.
        fb_login.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Log.d(TAG, "FacebookSdk:onSuccess");
                        getFaceBookToken(loginResult.getAccessToken());

                    }

                    @Override
                    public void onError(FacebookException error) {

                        Log.d(TAG, "FacebookSdk:onError");
                        Log.d(TAG, "FacebookSdk:" + error.getMessage());

                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "FacebookSdk:onCancel");

                    }
                });
        // Example: with no extra the value is null, so the else branch logs out of Facebook; only
        // the exact string false keeps an existing session and retries it.
        String isSwitch = getIntent().getStringExtra("isSwitch");
        // 非切換帳號時若已有臉譜token則自動臉譜登入，否則登出
        if (isSwitch != null && !isSwitch.isEmpty() && isSwitch.equals("false")) {
            // The automatic login runs only when a cached token exists and is non-empty; its
            // result returns through onActivityResult into the same callbackManager.
            if (AccessToken.getCurrentAccessToken() != null
                    && !AccessToken.getCurrentAccessToken().getToken().isEmpty())
            {
                LoginManager.getInstance().logInWithReadPermissions(this,
                        Arrays.asList("public_profile", "email"));
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onCancel() {
                                Log.d(TAG, "FacebookSdk:onCancel1");
                            }

                            @Override
                            public void onError(FacebookException e) {
                                Log.d(TAG, "FacebookSdk:onError1");
                                Log.d(TAG, "FacebookSdk:" + e.getMessage());
                                // A mismatch between the cached session and the account now chosen
                                // is detected only by this exact error text; the session is then
                                // cleared so the next attempt starts fresh.
                                if (e.getMessage().equals(
                                        "User logged in as different Facebook user.")) {
                                    LoginManager.getInstance().logOut();// 登出
                                    GeneraryUsing.showToast(LoginActivity.this,
                                            "登录的账号和脸谱账号不一致，请重新登录");
                                }
                            }

                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Log.d(TAG, "FacebookSdk:onSuccess1");
                                getFaceBookToken(loginResult.getAccessToken());
                            }
                        });
            }
        } else {
            LoginManager.getInstance().logOut();// 登出
        }

        // 当自动登入checkbox被点击时触发
        autoCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Persists the choice immediately. onResume later calls setChecked with
                        // the stored value, and if that fires this listener it writes the same
                        // value back.
                        GeneraryUsing.setIsAutoLogin(LoginActivity.this,
                                isChecked);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume. When the editor action fires on an empty account, the
        // password is cleared so it does not stay beside no account, and returning true consumes
        // the action.
        this.usernameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        if (v.getEditableText().length() == 0) {
                            passwordText.setText("");
                            return true;
                        }
                        return false;
                    }
                });

        // 获取上次登入帐号
        String lastUserName = GeneraryUsing.getLastLoginUser(this);
        // 上次登入帐号为null或""时，取cache中的快速登入帐号
        if ((lastUserName == null) || ("".equals(lastUserName))) {
            lastUserName = GeneraryUsing.getCacheDataByKey(this,
                    "LastLoginName");
        }
        // 当前登入帐号对应的密码
        String userPwd = GeneraryUsing
                .getPasswordByUsername(this, lastUserName);
        // 把帐号填入EditText
        this.usernameText.setText(lastUserName);
        // 把密碼填入EditText
        this.passwordText.setText(userPwd);

        // 自动登入按保存的設定勾选
        this.autoCheckBox.setChecked(GeneraryUsing.getIsAutoLogin(this));
        // Example: three saved accounts give a three-element array in the set's iteration order
        // and a visible arrow; a single saved account hides the arrow, since there is nothing to
        // choose.
        Set<String> users = GeneraryUsing.getAllLoginUser(this);
        // 判斷所有已登入成功帳號資料是否存在
        if ((users != null) && (users.size() > 1)) {
            this.allUsers = new String[users.size()];
            int i = 0;
            for (String user : users) {
                this.allUsers[(i++)] = user;
            }
            this.allUsersBtn.setVisibility(View.VISIBLE);
        } else {
            this.allUsersBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Reads both fields before branching, so the login branch sees the text as it stood at click
     * time.
     */
    @Override
    public void onClick(View v) {
        // 输入的username值
        String username = this.usernameText.getEditableText().toString();
        // 输入的password值
        String password = this.passwordText.getEditableText().toString();

        // 用户按下loginBtn 当前按钮的ID与传入的button一致
        if (this.loginBtn.getId() == v.getId()) {
            // 网络是否连接
            if (!GeneraryUsing.isNetworkAvailable(this)) {
                // Without a network the click only shows a toast; no validation or request
                // happens.
                GeneraryUsing.showToast(this, "網路沒有連接");
            }
            // 检查用户输入的格式，正确进入loginAction
            else if (verificationUserInfo(username, password)) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before loginAction shows its progress dialog.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
                // isFB登入 false
                isFB = false;
                // 进入loginAction
                loginAction(username, password, isFB, "");
            }

        } else if (this.qregisterBtn.getId() == v.getId()) {

			// The waiting dialog is shown first, so every outcome below, including the offline
			// branch, calls hiddenDialog.
			showDialog("請稍後...");
			// 檢查網路狀態
			if (GeneraryUsing.isNetworkAvailable(LoginActivity.this.getApplication())) {
				AsyncHttpClient httpClient = new AsyncHttpClient(
						LoginActivity.this);
				RequestParams params = new RequestParams();

				// The only request parameter is the platform session id.
				params.put("sessionId", Platform.sessionid);
				httpClient.post(PlatformBean.qRegisterUrl, params,
						new AsyncHttpResponseHandler() {
							public void onSuccess(String response) {
								try {
									// The response is expected to hold a state field and, when
									// state is 1, a message object with email and password; a
									// missing field or unparsable text throws into the catch,
									// which reports failure.
									JSONObject json = new JSONObject(
											response);

									hiddenDialog();
									// 判斷註冊是否成功
									if ("1".equals(json.getString("state"))) {

										JSONObject message = json
												.getJSONObject("message");
										// Filling the fields first lets the confirm button's
										// performClick run the normal login branch of onClick with
										// these credentials, including its network and empty-field
										// checks.
										LoginActivity.this.usernameText
												.setText(message
														.getString("email"));
										LoginActivity.this.passwordText
												.setText(message
														.getString("password"));
										// 顯示註冊的帳號與密碼
										new AlertDialog.Builder(
												LoginActivity.this)
												.setTitle("請記錄您的賬號信息")
												.setMessage(
														"賬號:"
																+ message
																		.getString("email")
																+ "\n\n密碼:"
																+ message
																		.getString("password"))
												.setPositiveButton(
														"確認",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																LoginActivity.this.loginBtn
																		.performClick();

																dialog.dismiss();
															}
														}).show();
									} else {
										// 註冊失敗，重試OR取消
										new AlertDialog.Builder(
												LoginActivity.this)
												.setMessage(
														"\n   快速注冊失敗 !\n")
												.setPositiveButton(
														"重試",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Retry re-enters the quick-register branch of
																// onClick, which shows the waiting dialog and posts
																// again.
																LoginActivity.this.qregisterBtn
																		.performClick();

																dialog.dismiss();
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																dialog.dismiss();

															}

														}).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									hiddenDialog();
									GeneraryUsing.showToast(LoginActivity.this, "快速注冊失敗");
								}

							}

							@Override
							public void onFailure(Throwable error) {
								// An HTTP failure only hides the dialog and shows a toast; unlike
								// a state other than 1, it offers no retry dialog.
								hiddenDialog();
								GeneraryUsing.showToast(LoginActivity.this, "快速注冊失敗");
							}

						});
			} else {

				// When offline, the dialog is hidden first; the user may then retry the same click
				// or open system settings.
				hiddenDialog();
				// 開啟網路
				new AlertDialog.Builder(LoginActivity.this)
						.setMessage("\n   網絡連接失敗 !\n")
						.setPositiveButton("重新連接",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										LoginActivity.this.qregisterBtn
												.performClick();

										dialog.dismiss();
									}
								})

						.setNegativeButton("設置網絡",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										Intent intent = new Intent(
												Settings.ACTION_SETTINGS);
										startActivity(intent);
										// The login screen is closed when system settings open, so
										// it is no longer on the back stack afterwards.
										finish();
										dialog.dismiss();
									}
								}).show();

			}
	} else if (this.registerBtn.getId() == v.getId()) {
            // 进入注册画面
            Intent intent = new Intent(this, RegisterActivity.class);
            // RegisterActivity starts a new LoginActivity when it is left, so this one is finished
            // rather than kept underneath.
            startActivity(intent);
            finish();
        } else if (this.findPwdBtn.getId() == v.getId()) {
            Intent intent = new Intent(this, FindPwdActivity.class);
            // This screen is not finished, so it stays on the back stack beneath the
            // password-recovery screen.
            startActivity(intent);
        } else if (this.allUsersBtn.getId() == v.getId()) {
            // 获取当前輸入帳號
            String user = this.usernameText.getEditableText().toString();
            // 遍历所有帳號，并判断是否有和当前輸入一致的帳號
            for (int i = 0; i < this.allUsers.length; i++) {
                // 存在一致的帳號
                if (user.equals(this.allUsers[i])) {
                    // 暂存当前帳號在所有帳號位置
                    this.userSelected = i;
                    break;
                }
            }

            // If the typed name matches no saved account, userSelected keeps its previous value (0
            // at first), so that row is preselected.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("選擇用戶");
            builder.setSingleChoiceItems(this.allUsers, this.userSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a row fills that account and its stored password, using the
                            // same lookup as onResume.
                            String lastUserName = LoginActivity.this.allUsers[which];
                            String userPwd = GeneraryUsing
                                    .getPasswordByUsername(LoginActivity.this,
                                            lastUserName);
                            LoginActivity.this.usernameText
                                    .setText(lastUserName);
                            LoginActivity.this.passwordText.setText(userPwd);
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Checks only that neither field is empty, username first, and shows one toast for the first
     * failure; no format is checked here.
     */
    private boolean verificationUserInfo(String username, String password) {
        boolean isValid = false;
        if ((username == null) || (username.length() == 0)) {
            GeneraryUsing.showToast(this, "帳號不能為空");
        } else if ((password == null) || (password.length() == 0)) {
            GeneraryUsing.showToast(this, "密碼不能為空");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 用户登入处理
     * 
     * @param username
     *            用户管理登入帳號
     * @param userpwd
     *            用户管理登入密碼
     * @param isFB
     *            是否臉譜登入
     * @param token
     *            臉譜登入token
     */
    public void loginAction(String username, String userpwd, boolean isFB,
            String token) {

        /** RUN開始顯示progressDialog等待的畫面; */
        showDialog("正在登錄");
        // 是否进入快速登入
        boolean isFastLogin = false;
        // 快速登入帳號
        String fastLoginName = GeneraryUsing.getCacheDataByKey(LoginActivity.this,
                "LastLoginName");
        // 登入帳號是否和快速登入帳號一致
        if (username.equals(fastLoginName)) {
            // 取得快速登入gameid紀錄
            List<String> fastLoginGameids = GeneraryUsing
                    .getFastLoginGameId(LoginActivity.this);
            // A null game-id list means no fast login. Example: if the username equals the cached
            // quick-login name and the list lacks the current GAME_ID, FASTLOGIN is used; if the
            // list already contains GAME_ID, normal LOGIN is used.
            if (fastLoginGameids != null) {
                if (!fastLoginGameids.contains(PlatformBean.GAME_ID)) {
                    // 當前gameid尚未快速登入過，進入快速登入
                    isFastLogin = true;
                }
            }
        }

        // The callback receives the chosen mode together with the progress dialog opened above;
        // this method never closes that dialog itself.
        HttpResultCallBack callBack;
        
        // 是否进入快速登入
        if (isFastLogin) {
            callBack = new HttpResultCallBack(LoginActivity.this, username,
                    userpwd, dialog, HttpResultCallBack.FASTLOGIN);
        } else {
            callBack = new HttpResultCallBack(LoginActivity.this, username,
                    userpwd, dialog, HttpResultCallBack.LOGIN);
        }
        // 请求登入SDK服务器
        LoginService loginService = new LoginService(callBack);

        // Facebook logins send an empty username and password with the token; password logins send
        // the typed credentials. The false flag is the same in both calls.
        if (isFB) {
            loginService.loginFB(LoginActivity.this, "", "", false, token);
        } else {
            loginService.login(LoginActivity.this, username, userpwd, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to Facebook's CallbackManager; without this, neither
        // Facebook callback registered in initView would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from both Facebook success callbacks. Only the token is passed on, so loginAction
     * gets empty credentials and isFB set to true.
     */
    private void getFaceBookToken(AccessToken accessToken) {
        String token = accessToken.getToken();
        Log.e(TAG, "token received");
        isFB = true;
        loginAction("", "", isFB, token);
    }
}
