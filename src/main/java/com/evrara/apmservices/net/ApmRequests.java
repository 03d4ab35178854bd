package com.evrara.apmservices.net;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.configuration.ConfigCache;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.APMServicesCore;
import com.evrara.apmservices.utils.ApmUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points that turn each service call into an ApiRequest and run it on a RequestTask.
 * A form field whose argument is null is left out rather than sent empty.
 */
public class ApmRequests {

	/** is function loading. */
	private static boolean isFunctionLoading(int function) {
		// A function counts as loading while a RequestTask in ConfigCache.pendingRequests carries
		// a request with the same function number. A task's request field is set only once its
		// background work starts, so a task that is listed but not yet started is not matched
		// here.
		for (int i = 0; i < ConfigCache.pendingRequests.size(); i++) {
			RequestTask task = ConfigCache.pendingRequests.get(i);
			if (task != null && task.request != null
					&& task.request.function == function) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Request page.
	 * 
	 * @param pageId
	 *            the page id
	 * @param listener
	 *            the listener
	 */
	public static void requestPage(int pageId, ResponseListener listener) {
		// Ids outside 1 to 6 send nothing, and the listener is never called.
		if (pageId == 1) {
			requestCnilPage(listener);
		} else if (pageId == 2) {
			requestCguPage(listener);
		} else if (pageId == 3) {
			requestMentionPage(listener);
		} else if (pageId == 4) {
			requestHelperPage(listener);
		} else if (pageId == 5) {
			requestTutorialPage(listener);
		} else if (pageId == 6) {
			requestInterstitialPage(listener);
		}
	}

	/** Request the interstitial page. */
	public static void requestInterstitialPage(ResponseListener listener) {
		// Page requests send an empty form body with no token, under the duplicate guard of
		// postRequest.
		postRequest(41, "page/interstitial",
				new HashMap<String, String>(), null, listener);
	}

	/** Request the tutorial page. */
	public static void requestTutorialPage(ResponseListener listener) {
		postRequest(40, "page/tutorial",
				new HashMap<String, String>(), null, listener);
	}

	/** Request the mention page. */
	public static void requestMentionPage(ResponseListener listener) {
		postRequest(38, "page/mention",
				new HashMap<String, String>(), null, listener);
	}

	/** Request the cgu page. */
	public static void requestCguPage(ResponseListener listener) {
		postRequest(37, "page/cgu",
				new HashMap<String, String>(), null, listener);
	}

	/** Request the cnil page. */
	public static void requestCnilPage(ResponseListener listener) {
		postRequest(36, "page/cnil",
				new HashMap<String, String>(), null, listener);
	}

	/** Request the helper page. */
	public static void requestHelperPage(ResponseListener listener) {
		postRequest(39, "page/helper",
				new HashMap<String, String>(), null, listener);
	}

	/**
	 * Get the generosity params.
	 * 
	 * @param userToken
	 *            the user token
	 * @param listener
	 *            response listener
	 */
	public static void getGenerosityParams(String userToken,
			ResponseListener listener) {
		/** GenerosityParams. */
		postRequest(24, "generosity/listparam",
				new HashMap<String, String>(), userToken, listener);
	}

	/**
	 * Register the generosity for the user.
	 * 
	 * @param userToken
	 *            the user to store the generosity
	 * @param generosity
	 *            the generosity
	 * @param listener
	 *            response listener
	 */
	public static void saveGenerosity(String userToken,
			APMGenerosity generosity, ResponseListener listener) {
		HashMap<String, String> options = new HashMap<String, String>();
		if (generosity != null) {
			if (generosity.getTagID() != null) {
				options.put("tagID", generosity.getTagID());
			}
			if (generosity.getClassID() != null) {
				options.put("classID", generosity.getClassID());
			}
			if (generosity.getGenerosityValue() != null) {
				// Numeric fields become text by concatenation, so a value of 5 is sent as "5".
				options.put("generosityValue", "" + generosity.getGenerosityValue());
			}
			if (generosity.getTagLabel() != null) {
				options.put("tagLabel", generosity.getTagLabel());
			}
			if (generosity.getGenerosityFrequence() != null) {
				options.put("generosityFrequence", ""
						+ generosity.getGenerosityFrequence());
			}
			if (generosity.getGenerosityCeiling() != null) {
				// The ceiling goes out under the key "generosityPlafond", not "generosityCeiling".
				options.put("generosityPlafond",
						"" + generosity.getGenerosityCeiling());
			}
		}
		saveGenerosityRequest(userToken, options, listener);
	}

	/** Request for saving a user generosity. */
	public static void saveGenerosityRequest(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		/** Service. */
		postRequest(25, "generosity/save", options, userToken, listener);
	}

	/**
	 * Set the user adhesion.
	 * 
	 * @param userToken
	 *            the user token
	 * @param listener
	 *            response listener
	 */
	public static void setAdhesion(String userToken, ResponseListener listener) {
		HashMap<String, String> options = new HashMap<String, String>();
		if (userToken != null) {
			// The token is sent both as a form field and, through postRequest, as the Bearer
			// header.
			options.put("userToken", userToken);
		}
		postRequest(4, "user/setadhesion", options, userToken, listener);
	}

	/**
	 * Remove a generosity of the user.
	 * 
	 * @param userToken
	 *            the user who store the generosity.
	 * @param generosity
	 *            the generosity - (nullable).
	 * @param listener
	 *            response listener
	 */
	public static void removeGenerosity(String userToken,
			APMGenerosity generosity, ResponseListener listener) {
		HashMap<String, String> options = new HashMap<String, String>();
		// Only tagID and classID are sent for a removal; a null generosity sends an empty body.
		if (generosity != null) {
			if (generosity.getTagID() != null) {
				options.put("tagID", generosity.getTagID());
			}
			if (generosity.getClassID() != null) {
				options.put("classID", generosity.getClassID());
			}
		}
		removeGenerosityRequest(userToken, options, listener);
	}

	/** Request for removing a user generosity. */
	public static void removeGenerosityRequest(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		/** Service. */
		postRequest(26, "generosity/remove", options, userToken, listener);
	}

	/**
	 * Edit the user information.
	 * 
	 * @param userToken
	 *            the user token
	 * @param listener
	 *            response listener
	 */
	public static void editUser(String userToken, ResponseListener listener) {
		/** Edit the user information. */
		postRequestWithOptions(8, "user/edit",
				new HashMap<String, String>(), userToken, listener, 20000,
				false);
	}

	/**
	 * Save & unsubscribe the user with a reason.
	 * 
	 * @param userToken
	 *            the user token
	 * @param reason
	 *            the unsubscription reason
	 * @param listener
	 *            response listener
	 */
	public static void unsubscribeWithComment(String userToken, String reason,
			ResponseListener listener) {
		/** Unsubscribe with a comment. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (reason != null) {
			options.put("comment", reason);
		}
		unsubscribeUserRequest(userToken, options, listener);
	}

	/** unsubscribe user. */
	public static void unsubscribeUserRequest(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		/** unsubscribe user. */
		postRequest(45, "user/unsubscribe", options, userToken, listener);
	}

	/***************************************************************************
	 * get genrosities
	 **************************************************************************/

	/**
	 * Get the generosity for the user.
	 * 
	 * @param userToken
	 *            the user who store the generosity.
	 * @param className
	 *            the class id - (nullable).
	 * @param listener
	 *            response listener
	 */
	public static void getGenerosities(String userToken, String className,
			ResponseListener listener) {
		HashMap<String, String> options = new HashMap<String, String>();
		if (className != null) {
			// The class name goes out under the key "classID".
			options.put("classID", className);
		}
		listGenerosityRequest(userToken, options, listener);
	}

	/** Request for list the user generosities. */
	public static void listGenerosityRequest(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		/** Service. */
		postRequestWithOptions(23, "generosity/list", options, userToken,
				listener, 20000, false);
	}

	/************************************************************************
	 * gifts
	 *************************************************************************/

	/**
	 * Get The gifts.
	 * 
	 * @param userToken
	 *            the user token
	 * @param categID
	 *            the category id
	 * @param amount
	 *            the generosity amount
	 * @param partnerID
	 *            the operator id
	 * @param listener
	 *            response listener
	 */
	public static void getGifts(String userToken, String categID,
			String amount, String partnerID, ResponseListener listener) {
		/** params. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (categID != null)
			options.put("categID", categID);
		if (amount != null)
			options.put("amount", amount);
		// The operator id is sent under the key "partnerID".
		if (partnerID != null)
			options.put("partnerID", partnerID);
		listGiftsRequest(userToken, options, listener);
	}

	/** Request for list the gifts. */
	public static void listGiftsRequest(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		/** Service. */
		postRequestWithOptions(30, "gift/list", options, userToken, listener,
				20000, false);
	}

	/************************************************************************
	 * Check if a gift is available.
	 *************************************************************************/
	/**
	 * Check if the gift is available.
	 * 
	 * @param userToken
	 *            the user token
	 * @param giftID
	 *            the gift id
	 * @param listener
	 *            response listener
	 */
	public static void checkGiftAvailability(String userToken, String giftID,
			ResponseListener listener) {
		/** params. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (giftID != null) {
			options.put("giftID", giftID);
		}
		requestGiftAvailability(userToken, options, listener);
	}

	/** Request the gift availability. */
	public static void requestGiftAvailability(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		/** Service. */
		postRequest(31, "gift/checkavailability", options, userToken,
				listener);
	}

	/************************************************************************
	 * User profile
	 ***********************************************************************/

	/**
	 * Save the user profile.
	 * 
	 * @param userToken
	 *            the user token
	 * @param firstName
	 *            the user firstName
	 * @param lastName
	 *            the user lastName
	 * @param phoneNumber
	 *            the user phone number
	 * @param sex
	 *            the user sex
	 * @param dateOfBirth
	 *            the user dateOfBirth
	 * @param city
	 *            the user city
	 * @param fbID
	 *            the user fbID
	 * @param partnerClientID
	 *            the user partnerClientID
	 * @param listener
	 *            response listener
	 */
	public static void saveProfile(String userToken, String firstName,
			String lastName, String phoneNumber, String sex,
			String dateOfBirth, String city, String fbID,
			String partnerClientID, ResponseListener listener) {
		/** options. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (firstName != null) {
			options.put("firstName", firstName);
		}
		if (lastName != null) {
			options.put("lastName", lastName);
		}
		if (phoneNumber != null) {
			// The parameter names differ from the form keys: the phone number goes as
			// "mobileNumber", sex as "gender" and city as "town". saveClientProfile uses the same
			// mapping.
			options.put("mobileNumber", phoneNumber);
		}
		if (sex != null) {
			options.put("gender", sex);
		}
		if (dateOfBirth != null) {
			options.put("birthdate", dateOfBirth);
		}
		if (city != null) {
			options.put("town", city);
		}
		if (fbID != null) {
			options.put("fbID", fbID);
		}
		if (partnerClientID != null) {
			options.put("partnerClientID", partnerClientID);
		}
		saveUserRequest(userToken, options, listener);
	}

	/**
	 * Save the client profile.
	 * 
	 * @param userToken
	 *            the user token
	 * @param email
	 *            the user email
	 * @param firstName
	 *            the user firstName
	 * @param lastName
	 *            the user lastName
	 * @param phoneNumber
	 *            the user phone number
	 * @param sex
	 *            the user sex
	 * @param dateOfBirth
	 *            the user dateOfBirth
	 * @param city
	 *            the user city
	 * @param fbID
	 *            the user fbID
	 * @param partnerClientID
	 *            the user partnerClientID
	 * @param listener
	 *            response listener
	 */
	public static void saveClientProfile(String userToken, String email,
			String firstName, String lastName, String phoneNumber, String sex,
			String dateOfBirth, String city, String fbID,
			String partnerClientID, ResponseListener listener) {
		/** options. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (email != null) {
			options.put("email", email);
		}
		if (firstName != null) {
			options.put("firstName", firstName);
		}
		if (lastName != null) {
			options.put("lastName", lastName);
		}
		if (phoneNumber != null) {
			options.put("mobileNumber", phoneNumber);
		}
		if (sex != null) {
			options.put("gender", sex);
		}
		if (dateOfBirth != null) {
			options.put("birthdate", dateOfBirth);
		}
		if (city != null) {
			options.put("town", city);
		}
		if (fbID != null) {
			options.put("fbID", fbID);
		}
		if (partnerClientID != null) {
			options.put("partnerClientID", partnerClientID);
		}
		saveClientUser(userToken, options, listener);
	}

	/**
	 * Save the client user.
	 * 
	 * @param userToken
	 *            the user token
	 * @param options
	 *            the userinformation
	 * @param listener
	 *            response listener
	 */
	public static void saveClientUser(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		postRequest(43, "user/clientsave", options, userToken, listener);
	}

	/**
	 * Save the user.
	 * 
	 * @param userToken
	 *            the user token
	 * @param options
	 *            the userinformation
	 * @param listener
	 *            response listener
	 */
	public static void saveUserRequest(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		postRequest(9, "user/save", options, userToken, listener);
	}

	/**
	 * attempts the connection of a client user.
	 * 
	 * @param login
	 *            the user login
	 * @param fbID
	 *            the facebook user connection
	 * @param partnerClientID
	 *            the partner user id
	 * @param listener
	 *            response listener
	 */
	public static void createClientUser(String login, String pwd,
			String userfirstName, String userLastName, String fbID,
			String partnerClientID, ResponseListener listener) {
		/** params. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (login != null) {
			options.put("login", login);
		}
		if (pwd != null) {
			options.put("pwd", pwd);
		}
		if (userLastName != null) {
			options.put("lastName", userLastName);
		}
		if (userfirstName != null) {
			options.put("firstName", userfirstName);
		}
		if (partnerClientID != null) {
			options.put("partnerClientID", partnerClientID);
		}
		if (fbID != null) {
			options.put("fbID", fbID);
		}
		checkClientCredentials(options, listener);
	}

	/**
	 * attempts the connection of a client user.
	 * 
	 * @param options
	 *            the user information
	 * @param listener
	 *            response listener
	 */
	public static void checkClientCredentials(
			HashMap<String, String> options, ResponseListener listener) {
		// No token is passed, so this call has no Authorization header. The same holds for
		// user/checkcredentials, user/create, user/renewpwd and partner/getprog.
		postRequest(42, "user/clientcheckcredentials", options, null,
				listener);
	}

	/**
	 * attempts the connection of a user.
	 * 
	 * @param login
	 *            the user login
	 * @param password
	 *            the user password
	 * @param fbID
	 *            the facebook user connection
	 * @param partnerClientID
	 *            the partner user id
	 * @param listener
	 *            response listener
	 */
	public static void checkCredentials(String login, String password,
			String fbID, String partnerClientID, ResponseListener listener) {
		/** params. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (login != null) {
			options.put("login", login);
		}
		if (password != null) {
			options.put("pwd", password);
		}
		if (fbID != null) {
			options.put("fbID", fbID);
		}
		if (partnerClientID != null) {
			options.put("partnerClientID", partnerClientID);
		}
		checkUserCredentials(options, listener);
	}

	/** Renew the password. */
	public static void renewPasswordForLogin(String login,
			ResponseListener listener) {
		/** options. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (login != null) {
			options.put("login", login);
		}
		renewPassword(options, listener);
	}

	/**
	 * create user.
	 * 
	 * @param firstName
	 *            the user Firstname
	 * @param lastName
	 *            the user LastName
	 * @param email
	 *            the user Email
	 * @param pwd
	 *            the password
	 * @param fbID
	 *            the user fbId
	 * @param partnerClientID
	 *            the user partnerClientId (nullable)
	 * @param listener
	 *            response listener (nullable)
	 */
	public static void createUser(String firstName, String lastName,
			String email, String pwd, String fbID, String partnerClientID,
			ResponseListener listener) {
		/** params. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (firstName != null) {
			options.put("firstName", firstName);
		}
		if (lastName != null) {
			options.put("lastName", lastName);
		}
		if (email != null) {
			options.put("email", email);
		}
		if (pwd != null) {
			options.put("pwd", pwd);
		}
		if (fbID != null) {
			options.put("fbID", fbID);
		}
		if (partnerClientID != null) {
			options.put("partnerClientID", partnerClientID);
		}
		createUserRequest(options, listener);
	}

	/**
	 * user creation request.
	 * 
	 * @param options
	 *            the user information
	 * @param listener
	 *            response listener
	 */
	public static void createUserRequest(HashMap<String, String> options,
			ResponseListener listener) {
		postRequest(2, "user/create", options, null, listener);
	}

	/**
	 * change the password.
	 * 
	 * @param userToken
	 *            the user token
	 * @param oldPwd
	 *            the old password
	 * @param newPwd
	 *            the new password
	 * @param confirmPwd
	 *            thr password confirmation
	 * @param listener
	 *            response listener
	 */
	public static void changePassword(String userToken, String oldPwd,
			String newPwd, String confirmPwd, ResponseListener listener) {
		/** params. */
		HashMap<String, String> params = new HashMap<String, String>();
		if (oldPwd != null) {
			params.put("oldPwd", oldPwd);
		}
		if (newPwd != null) {
			params.put("newPwd", newPwd);
		}
		if (confirmPwd != null) {
			params.put("confirmPwd", confirmPwd);
		}
		savePassword(userToken, params, listener);
	}

	/** Renew password request. */
	public static void renewPassword(HashMap<String, String> options,
			ResponseListener listener) {
		postRequest(13, "user/renewpwd", options, null, listener);
	}

	/** History earns. */
	public static void getHistoryEarns(String userToken,
			ResponseListener listener) {
		// Unguarded, so several history requests for the same function may be pending at once.
		postRequestWithOptions(10, "user/historyearns",
				new HashMap<String, String>(), userToken, listener, 20000,
				false);
	}

	/** History burns. */
	public static void getHistoryBurns(String userToken,
			ResponseListener listener) {
		postRequestWithOptions(11, "user/historyburns",
				new HashMap<String, String>(), userToken, listener, 20000,
				false);
	}

	/**
	 * attempts the connection of a user.
	 * 
	 * @param options
	 *            the user information
	 * @param listener
	 *            response listener
	 */
	public static void checkUserCredentials(HashMap<String, String> options,
			ResponseListener listener) {
		postRequest(1, "user/checkcredentials", options, null, listener);
	}

	/** Save the password. */
	public static void savePassword(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		postRequest(12, "user/savepwd", options, userToken, listener);
	}

	/**
	 * Warn that the generosity was displayed.
	 * 
	 * @param userToken
	 *            the user token
	 * @param generosityID
	 *            the generosity id
	 * @param tagID
	 *            the tag id
	 * @param listener
	 *            response listener
	 */
	public static void trackGenerosityDisplay(String userToken,
			String generosityID, String tagID, ResponseListener listener) {
		/** params. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (generosityID != null) {
			options.put("generosityID", generosityID);
		}
		if (tagID != null) {
			options.put("tagID", tagID);
		}
		// sendLogged posts without the duplicate guard and with a 10 s connect timeout.
		sendLogged("statistic/generositydisplay", options, userToken,
				listener);
	}

	/**
	 * Warn that the gift was displayed.
	 * 
	 * @param userToken
	 *            the user token
	 * @param giftID
	 *            the gift identifer
	 * @param searchTxt
	 *            the search text
	 * @param listener
	 *            response listener
	 */
	public static void trackGiftDisplay(String userToken, String giftID,
			String searchTxt, ResponseListener listener) {
		/** params. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (giftID != null) {
			options.put("giftID", giftID);
		}
		if (searchTxt != null) {
			// The search text is sent under the key "giftLabel".
			options.put("giftLabel", searchTxt);
		}
		sendLogged("statistic/giftdisplay", options, userToken, listener);
	}

	/**
	 * Get the partner program.
	 * 
	 * @param partnerID
	 *            the partner id
	 * @param partnerSecret
	 *            the partner secret
	 * @param listener
	 *            response listener
	 */
	public static void getProg(String partnerID, String partnerSecret,
			ResponseListener listener) {
		/** options. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (partnerID != null) {
			options.put("partnerID", partnerID);
		}
		if (partnerSecret != null) {
			options.put("partnerSecret", partnerSecret);
		}
		getProgRequest(options, listener);
	}

	/**
	 * Get the partner program.
	 * 
	 * @param options
	 *            the partner information
	 * @param listener
	 *            response listener
	 */
	public static void getProgRequest(HashMap<String, String> options,
			ResponseListener listener) {
		postRequest(20, "partner/getprog", options, null, listener);
	}

	/**
	 * initial store.
	 * 
	 * @param userToken
	 *            the user token
	 * @param partnerID
	 *            the operator id
	 * @param classID
	 *            the generosity class
	 * @param tag
	 *            the tag ID
	 * @param gmtDate
	 *            the request date
	 * @param location
	 *            the location request
	 * @param listener
	 *            response listener
	 */
	public static void autoStoreGenerosity(String userToken, String partnerID,
			String classID, String tag, String gmtDate, Location location,
			ResponseListener listener) {
		/** generosity used. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (partnerID != null) {
			options.put("partnerID", partnerID);
		}
		if (classID != null) {
			options.put("classID", classID);
		}
		if (tag != null) {
			options.put("tagID", tag);
		}
		if (gmtDate != null) {
			options.put("gmtDate", gmtDate);
		}
		/** Location. */
		if (location != null) {
			// Coordinates are stored as strings inside a JSON object, and that object goes out as
			// one form field, e.g. localisation={"lat":"48.5","long":"2.25"} before URL encoding.
			// If building it fails, the field is omitted and the request still goes out.
			JSONObject localisation = new JSONObject();
			try {
				localisation.put("lat", "" + location.getLatitude());
				localisation.put("long", "" + location.getLongitude());
				options.put("localisation", localisation.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		autoStoreGenerosityRequest(userToken, options, listener);
	}

	/** Perform store for the generosity. */
	public static void autoStoreGenerosityRequest(String userToken,
			HashMap<String, String> data, ResponseListener listener) {
		/** Service. */
		postRequest(27, "generosity/autostore", data, userToken, listener);
	}

	/**
	 * initial store.
	 * 
	 * @param partnerID
	 *            the operator id
	 * @param partnerSecret
	 *            the operator secretKey
	 * @param userToken
	 *            the user token
	 * @param partnerClientID
	 *            the operator clientId
	 * @param login
	 *            the user login
	 * @param classID
	 *            the generosity class
	 * @param tagID
	 *            the tag ID
	 * @param gmtDate
	 *            the request date
	 * @param location
	 *            the location request
	 * @param generosity
	 *            the generosity
	 * @param step
	 *            the store step
	 * @param listener
	 *            response listener
	 */
	public static void initialCheckStore(String partnerID,
			String partnerSecret, String userToken, String partnerClientID,
			String login, String classID, String tagID,
			String gmtDate, Location location, APMGenerosity generosity,
			int step, ResponseListener listener) {
		HashMap<String, String> options = new HashMap<String, String>();
		if (partnerID != null) {
			options.put("partnerID", partnerID);
		}
		if (partnerSecret != null) {
			options.put("partnerSecret", partnerSecret);
		}
		if (partnerClientID != null) {
			options.put("partnerClientID", partnerClientID);
		}
		if (login != null) {
			options.put("login", login);
		}
		if (classID != null) {
			options.put("classID", classID);
		}
		if (tagID != null) {
			options.put("tagID", tagID);
		}
		if (gmtDate != null) {
			options.put("gmtDate", gmtDate);
		}
		/** Location. */
		if (location != null) {
			JSONObject localisation = new JSONObject();
			try {
				localisation.put("lat", "" + location.getLatitude());
				localisation.put("long", "" + location.getLongitude());
				options.put("localisation", localisation.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Step 1 sends no getNextTag field. Any other step sends "true" when a generosity is
		// passed and "false" otherwise; the generosity is read nowhere else.
		if (step != 1) {
			options.put("getNextTag", generosity != null ? "true" : "false");
		}
		// The token becomes the Bearer header and, in initialCheckStoreRequest, also the
		// userToken field.
		initialCheckStoreRequest(userToken, options, listener);
	}

	/**
	 * Perform store for the generosity.
	 * 
	 * @param userToken
	 *            the userToken
	 * @param options
	 *            the store information
	 */
	public static void initialCheckStoreRequest(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		// options may be null here. Then request.in stays null, no body is written, and
		// RequestTask sends a GET.
		if (options != null && userToken != null) {
			options.put("userToken", userToken);
		}
		/** Service. */
		postRequest(34, "partner/initialcheckstore", options, userToken,
				listener);
	}

	/**
	 * Register a tag and location.
	 * 
	 * @param userToken
	 *            the user token
	 * @param partnerID
	 *            the operator id
	 * @param tagID
	 *            the tag ID
	 * @param gmtDate
	 *            the request date
	 * @param location
	 *            the location request
	 * @param listener
	 *            response listener
	 */
	public static void storeGenerosityWithLocation(String userToken,
			String partnerID, String tagID, String gmtDate,
			Location location, ResponseListener listener) {
		/** generosity used. */
		HashMap<String, String> options = new HashMap<String, String>();
		if (partnerID != null) {
			options.put("partnerID", partnerID);
		}
		if (tagID != null) {
			options.put("tagID", tagID);
		}
		if (gmtDate != null) {
			options.put("gmtDate", gmtDate);
		}
		/** Location. */
		if (location != null) {
			JSONObject localisation = new JSONObject();
			try {
				localisation.put("lat", "" + location.getLatitude());
				localisation.put("long", "" + location.getLongitude());
				options.put("localisation", localisation.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		storeGenerosityRequest(userToken, options, listener);
	}

	/**
	 * Perform store for the generosity.
	 * 
	 * @param userToken
	 *            the userToken
	 * @param options
	 *            the store information
	 */
	public static void storeGenerosityRequest(String userToken,
			HashMap<String, String> options, ResponseListener listener) {
		/** Service. */
		postRequest(22, "generosity/store", options, userToken, listener);
	}

	/**
	 * Request the given uri.
	 * 
	 * @param uri
	 *            the uri to request
	 * @param listener
	 *            response listener
	 */
	public static void requestUriPlain(String uri,
			ResponseListener listener) {
		/** request. */
		requestUri(-1, uri, null, listener);
	}

	/** Perform request with a specified function and uri. */
	private static void requestUri(int function, String uri,
			String userToken, ResponseListener listener) {
		// Response format 0 makes RequestTask hand the body back as raw bytes.
		sendUri(function, uri, userToken, listener, 0);
	}

	/** Send a request to the given uri with the given response format. */
	private static void sendUri(int function, String uri, String userToken,
			ResponseListener listener, int responseFormat) {
		/** generate a request. */
		ApiRequest request = new ApiRequest();
		request.function = function;
		request.listener = listener;
		request.timeOut = 20000;
		request.formatOut = responseFormat;
		request.uri = uri;
		request.userToken = userToken;
		// No input data is set, so RequestTask issues a GET. headerMode 1 adds none of the SDK
		// headers.
		request.headerMode = 1;

		/** network guard bridge. */
		if (request.uri == null || request.uri.equals("")) {
			ApmUtils.logDebug("an unknown error occured");
			notifyError(request, APMServicesConfig.APM_EXCEPTION_UNKNOWN_ERROR, "an unknown error occured");
			return;
		} else if (ApmUtils.isNetworkAvailable()) {
			executeRequest(request);
		} else {
			ApmUtils.logDebug("no internet connection");
			notifyError(request, APMServicesConfig.APM_EXCEPTION_NO_NETWORK, "no internet connection");
		}
	}

	/**
	 * selectionne et excute la méthode de requetage.
	 * 
	 * @param request
	 *            la requete a executer
	 */
	private static void executeRequest(ApiRequest request) {
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor.
		// The thread pool lets requests overlap. Older releases already ran execute() in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new RequestTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, request);
		} else {
			new RequestTask().execute(request);
		}
	}

	/** perform a post service. */
	private static void postRequest(int function, String uri,
			HashMap<String, String> innerParams, String userToken,
			ResponseListener listener) {
		// Every postRequest call uses a 20 s connect timeout and the duplicate guard. A second
		// call for a function still in flight fails at once with -102.
		postRequestWithOptions(function, uri, innerParams, userToken, listener,
				20000, true);
	}

	/** standard post methods. */
	private static void postRequestWithOptions(int function, String uri,
			HashMap<String, String> innerParams, String userToken,
			ResponseListener listener, int timeOut, boolean loadingGuard) {
		ApiRequest request = new ApiRequest();
		request.function = function;
		request.method = uri;
		request.listener = listener;
		request.timeOut = timeOut;
		// formatIn 3 sends the map form-encoded. formatOut 2 expects a JSON text body.
		request.formatIn = 3;
		request.formatOut = 2;
		// No separator is inserted, so the base URL must end with one. For example, a base of
		// "<base>/" and uri "user/save" give "<base>/2.0/user/save".
		request.uri = APMServicesCore.getInstance().getBaseUrl()
				+ "2.0/" + uri;
		request.userToken = userToken;
		request.headerMode = 2;
		// The connectivity check comes before the duplicate guard, so an offline call reports -100
		// even while the function is pending. These errors reach onError synchronously on the
		// caller's thread, before request.in is set.
		if (!ApmUtils.isNetworkAvailable()) {
			ApmUtils.logDebug("no internet connection");
			notifyError(request, APMServicesConfig.APM_EXCEPTION_NO_NETWORK, "no internet connection");
			return;
		} else if (loadingGuard && isFunctionLoading(function)) {
			ApmUtils.logDebug("function is already loading...");
			notifyError(request, APMServicesConfig.APM_EXCEPTION_SERVICE_LOADING, "function is already loading...");
			return;
		}
		// A non-null in, even an empty map, makes RequestTask send a POST.
		request.in = innerParams;
		executeRequest(request);
	}

	/** Perform a post request. */
	public static void sendLogged(String functionName,
			HashMap<String, String> options, String userToken,
			ResponseListener listener) {
		/** Post. */
		ApmUtils.logDebug(functionName + " : " + options);
		// Statistics calls share function -1 and skip the guard, so several may be pending at
		// once.
		postRequestWithOptions(-1, functionName, options, userToken, listener,
				10000, false);
	}

	/**
	 * Handle a response returned form the server.
	 */
	public static void handleResponse(ApiRequest request) {
		// This runs on the RequestTask background thread, so listener callbacks arrive there, not
		// on the main thread. With no listener the response is dropped.
		if (request.listener == null) {
			return;
		}
		// performRequest reads no body for a non-200 code, such as 401 or 500: the code itself
		// becomes the APMException code.
		if (request.responseCode != HttpURLConnection.HTTP_OK) {
			notifyError(request, request.responseCode,
					"an unknown error occured");
			return;
		}

		// A binary response goes straight to onSuccess with request.out as a byte array, and a
		// listener exception is printed and swallowed. A formatOut other than 0 or 2 gets no
		// callback at all.
		if (request.formatOut == 0) {
			try {
				request.listener.onSuccess(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (request.formatOut == 2) {
			JSONObject outputJSON = null;
			try {
				// A body that is not a JSON object ends in the -101 branch below.
				outputJSON = new JSONObject((String) request.out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (outputJSON != null) {
				int code = 0;
				String message = null;
				try {
					// A missing or non-integer errorCode counts as 0, which means success.
					code = outputJSON.getInt("errorCode");
				} catch (Exception e) {
					code = 0;
				}
				try {
					// A missing or non-string errorMsg leaves the message null.
					message = (String) outputJSON.get("errorMsg");
				} catch (Exception e) {
					message = null;
				}
				if (code == APMServicesConfig.APM_EXCEPTION_NO_ERROR) {
					// On success, request.out is swapped from the raw String to the parsed
					// JSONObject. An exception from onSuccess is not caught here. It reaches
					// performRequest, which then reports -101 to the same listener.
					request.out = outputJSON;
					request.listener.onSuccess(request);
				} else {
					// A nonzero errorCode becomes the APMException code, with errorMsg as its
					// message.
					notifyError(request, code, message);
				}
			} else {
				notifyError(request, APMServicesConfig.APM_EXCEPTION_UNKNOWN_ERROR, "an unknown error occured");
			}
		}
	}

	/**
	 * Notify error.
	 * 
	 * @param request
	 * @param code
	 * @param message
	 */
	public static void notifyError(ApiRequest request, int code,
			String message) {
		// With a null listener, errors are dropped silently.
		if (request.listener != null) {
			request.listener.onError(request, new APMException(code, message));
		}
	}

}
