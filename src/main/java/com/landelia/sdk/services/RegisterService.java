/*
 * Registers a new account by posting a customerCustomerCreate SOAP envelope to the same URL the
 * login requests use. register checks the credentials, postRegister builds the envelope, and
 * sendRegister posts it and forwards either the raw reply or a failure message to the
 * HttpResultCallBack.
 */
package com.landelia.sdk.services;

import android.content.Context;
import android.text.TextUtils;

import com.landelia.sdk.http.AsyncHttpClient;
import com.landelia.sdk.http.AsyncHttpResponseHandler;
import com.landelia.sdk.listener.HttpResultCallBack;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class RegisterService {

	private HttpResultCallBack callBack;
	/**
	 * Static and shared by all instances; register sets it, and sendRegister and its handler read
	 * it, so register must run first.
	 */
	private static Context mContext;
	
	public RegisterService(HttpResultCallBack callBack) {
		this.callBack = callBack;
	}
	
	/* 用户注册 */
	public void register(Context context, final String userName, final String userPwd) {
		mContext = context;
		// Null or empty credentials end the call silently, with no callback.
		if(userName!=null&&!"".equals(userName) && userPwd!=null&&!"".equals(userPwd)){
			postRegister(userName, userPwd);	
		}
	}
	
	/* 提交注册 */
	private void postRegister(final String userName, final String userPwd) {
		String sessionid = Platform.sessionid;
		// Platform.sessionid must be set before registration, since reading its length throws if
		// it is null.
		int sesslength = sessionid.length();
		
		String soap = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\">";
		soap += "<soapenv:Header/>";
		soap += "<soapenv:Body>";
		soap += "<urn:customerCustomerCreate soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">";
		soap += "<sessionId xsi:type=\"xsd:string\">"+Platform.sessionid+"</sessionId>";
		soap += "<customerData xsi:type=\"urn:customerCustomerEntityToCreate\">";
        // Email and password are entity-escaped, the name fields are sent empty, and the website,
        // store and group ids are fixed at 1.
        soap += "<email xsi:type=\"xsd:string\">"+TextUtils.htmlEncode(userName)+"</email>";
        soap += "<firstname xsi:type=\"xsd:string\"></firstname>";
        soap += "<lastname xsi:type=\"xsd:string\"></lastname>";
        soap += "<password xsi:type=\"xsd:string\">"+TextUtils.htmlEncode(userPwd)+"</password>";
        soap += "<website_id xsi:type=\"xsd:int\">1</website_id>";
        soap += "<store_id xsi:type=\"xsd:int\">1</store_id>";
        soap += "<group_id xsi:type=\"xsd:int\">1</group_id>";
        soap += "</customerData>";
        soap += "</urn:customerCustomerCreate>";
        soap += "</soapenv:Body>";
        soap += "</soapenv:Envelope>";
									
        sendRegister(soap,userName,userPwd);
	}
	
	private void sendRegister(String soapxml,final String userName, final String userPwd) {
		AsyncHttpClient client = new AsyncHttpClient(mContext);
		String urlString = PlatformBean.SOAPLOGINURL;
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

				if(callBack != null){
					// The reply goes out unparsed together with the credentials, so reg_result
					// decides whether registration succeeded.
					callBack.reg_result(mContext, userName, userPwd, response);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if(callBack != null){
					callBack.dealRequestError("注冊失敗");
				}
			}
		});

	}
}
