package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Listener used to listen password save operation
 */
public interface APMUserSavePasswordListener extends APMErrorListener {

	/**
	 * Listener used to listen user save password success request
	 * 
	 * @param user
	 */
	void userSavePasswordSuccess(APMUser user);
	
}
