package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.APMServicesCore;

import org.json.JSONObject;

/**
 * Static class used to make some operations concerning user (creation, save, connection, etc)
 */
public class APMServicesUser {

	/**
	 * Save a user
	 * 
	 * @param firstname
	 * @param lastname
	 * @param email
	 * @param phone
	 * @param civility
	 * @param date
	 * @param language
	 * @param userData
	 * @param userClientID
	 * @param apmUserSaveListener
	 */
	public static void userClientSave(String firstname, String lastname,
			String email, String phone, String civility, String date,
			String language, String userData, String userClientID,
			APMUserSaveListener apmUserSaveListener) {
		// All methods here forward their arguments to the APMServicesCore singleton without
		// checking them, so nulls go through as given. Results come back only through the
		// listener.
		APMServicesCore.getInstance().saveUserWithPartnerClient(email,
				firstname, lastname, phone, civility, date, language, userData,
				userClientID, apmUserSaveListener);
	}

	/**
	 * Save a user
	 * 
	 * @param jsonUser
	 * @param apmUserSaveListener
	 */
	public static void userClientSave(JSONObject jsonUser,
			APMUserSaveListener apmUserSaveListener) {
		APMServicesCore.getInstance().saveUserFromJson(jsonUser,
				apmUserSaveListener);
	}

	/**
	 * Connect a user with client id
	 * 
	 * @param email
	 * @param firstname
	 * @param lastname
	 * @param phone
	 * @param userData
	 * @param userClientID
	 * @param apmUserConnectListener
	 */
	public static void userClientConnect(String email, String firstname,
			String lastname, String phone, String userData,
			String userClientID, final APMUserConnectListener apmUserConnectListener) {
		// The parameter order here is email, firstname, lastname, unlike the save methods, which
		// start with firstname. Keep callers in this order.
		APMServicesCore.getInstance().connectUserWithCredentials(firstname,
				lastname, email, phone, userData, userClientID,
				apmUserConnectListener);
	}

	/**
	 * Connect a user with client id
	 * 
	 * @param jsonUser
	 * @param apmUserConnectListener
	 */
	public static void userClientConnect(JSONObject jsonUser,
			final APMUserConnectListener apmUserConnectListener) {
		// Same connection as above, with the fields read from jsonUser.
		APMServicesCore.getInstance().connectUserFromJson(jsonUser,
				apmUserConnectListener);
	}

	/**
	 * Connect a user
	 * 
	 * @param email
	 * @param password
	 * @param apmUserConnectListener
	 */
	public static void userConnect(String email, String password,
			APMUserConnectListener apmUserConnectListener) {
		// Connects with email and password, unlike the client-ID connections above.
		APMServicesCore.getInstance().connectUser(email, password,
				apmUserConnectListener);
	}
	
	/**
	 * Create a user
	 * 
	 * @param firstname
	 * @param lastname
	 * @param email
	 * @param password
	 * @param facebookId
	 * @param apmUserCreateListener
	 */
	public static void userCreate(String firstname, String lastname,
			String email, String password, String facebookId,
			APMUserCreateListener apmUserCreateListener) {
		APMServicesCore.getInstance().createUser(firstname, lastname, email,
				password, facebookId, apmUserCreateListener);
	}

	/**
	 * Save a user
	 * 
	 * @param firstname
	 * @param lastname
	 * @param email
	 * @param phone
	 * @param civility
	 * @param date
	 * @param language
	 * @param apmUserSaveListener
	 */
	public static void userSave(String firstname, String lastname,
			String email, String phone, String civility, String date,
			String language,
			APMUserSaveListener apmUserSaveListener) {
		// Unlike userClientSave, this takes no userData or userClientID.
		APMServicesCore.getInstance().saveUser(firstname, lastname, email,
				phone, civility, date, language, apmUserSaveListener);
	}

	/**
	 * Save a password for a user
	 * 
	 * @param password
	 * @param newPassword
	 * @param confirmNewPassword
	 * @param apmUserSavePasswordListener
	 */
	public static void userSavePassword(String password, String newPassword,
			String confirmNewPassword,
			APMUserSavePasswordListener apmUserSavePasswordListener) {
		// All three passwords are passed unchanged. This method does not check that newPassword
		// and confirmNewPassword match.
		APMServicesCore.getInstance().savePassword(password, newPassword,
				confirmNewPassword, apmUserSavePasswordListener);
	}

	/**
	 * Log out a user
	 * 
	 * @param apmUserLogoutListener
	 */
	public static void userLogout(APMUserLogoutListener apmUserLogoutListener) {
		APMServicesCore.getInstance().logoutUser(apmUserLogoutListener);
	}

	/**
	 * Unsubscribe current user
	 * 
	 * @param comment
	 * @param apmUserUnsubscribeListener
	 */
	public static void userUnsubscribe(String comment,
			APMUserUnsubscribeListener apmUserUnsubscribeListener) {
		// Works on the current user, so no user identifier is passed, only the comment.
		APMServicesCore.getInstance().unsubscribeUser(comment,
				apmUserUnsubscribeListener);
	}

	/**
	 * Call a reset password service for a specific email
	 * 
	 * @param email
	 * @param apmUserResetPasswordListener
	 */
	public static void userResetPassword(String email,
			APMUserResetPasswordListener apmUserResetPasswordListener) {
		APMServicesCore.getInstance().resetPassword(email,
				apmUserResetPasswordListener);
	}

	/**
	 * Refresh current user
	 * 
	 * @param apmUserRefreshListener
	 */
	public static void userRefresh(APMUserRefreshListener apmUserRefreshListener) {
		// Like the history calls below, this acts on the current user and takes only a listener.
		APMServicesCore.getInstance().refreshUser(apmUserRefreshListener);
	}

	/**
	 * Call the histories of burns for a current user
	 * 
	 * @param apmUserHistoryBurnsListener
	 */
	public static void userHistoryBurns(
			APMUserHistoryBurnsListener apmUserHistoryBurnsListener) {
		APMServicesCore.getInstance().getUserHistoryBurns(
				apmUserHistoryBurnsListener);
	}

	/**
	 * Call the histories of earns for a current user
	 * 
	 * @param apmUserHistoryEarnsListener
	 */
	public static void userHistoryEarns(
			APMUserHistoryEarnsListener apmUserHistoryEarnsListener) {
		APMServicesCore.getInstance().getUserHistoryEarns(
				apmUserHistoryEarnsListener);
	}
}
