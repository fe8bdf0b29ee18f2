/*
 * Base class for the callbacks the SDK sends to the host app. Every method has an empty body, so a
 * subclass overrides only the events it needs, and any event it does not override is ignored.
 */
package com.landelia.sdk.listener;

import com.landelia.sdk.google.Purchase;
import com.landelia.sdk.services.User;

public abstract class PlatformListener {

	public void  onInitializeResult(int code, String arg){
		
	}
	/**
	 * HttpResultCallBack passes the built User with LOGIN_STATUS_SUCC, and a null user with
	 * LOGIN_STATUS_ERROR after a failed automatic login.
	 */
	public  void loginResult(int code, User userInfo){
		
	}
	public void registerResult(int code){
		
	}

	public void logout() {

	}

	public void switchAccountResult(int code, String arg) {

	}
	
	public void paymentResult(int code, Purchase result){
		
	}

	public void exitResult(int code, String msg) {

	}
	
	public void orderIDResult(int code, String orderID) {
		
	}
	
	public void leavePlatform() {
		
	}
	
	public void onAntiAddictionResult(int code, String result) {
	}
	
	public void onRealNameSignInResult(int code, String arg) {
	}
	
	public void userInitiativeLogoutResult(int code, String arg) {
	}

}
