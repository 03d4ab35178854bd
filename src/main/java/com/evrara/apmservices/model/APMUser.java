/*
 * Holds the user's profile and session data read from JSON, and converts some fields to and from
 * strings. initWithJSONObject reads each key in its own try and routes birthdate and gender
 * through setBirthDateString and setGenderString. One bad value therefore leaves just that field
 * unchanged. isConnected depends only on the token, while isAdmin combines the stored flag with
 * the partner level of a given APMProg.
 */
package com.evrara.apmservices.model;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.utils.ApmUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class APMUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userToken;
	/**
	 * Null until a JSON "isAdmin" value or setIsAdmin provides it; isAdmin(APMProg) treats null as
	 * false.
	 */
	private Boolean isAdmin;
	private Integer userBalance;
	private Integer userObsoleteBalance;
	private Integer status;
	private Date birthDate;
	private String email;
	/**
	 * Not read from JSON; only setPassword fills it.
	 */
	private String password;
	private Integer gender;
	private String firstName;
	private String lastName;
	private String mobileNumber;
	private String town;
	/**
	 * Read from the JSON key "fbID".
	 */
	private String facebookID;
	private String partnerClientID;

	public APMUser() {
		super();
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public String getBirthDateString() {
		// Returns null when there is no date. Otherwise it returns the date formatted by ApmUtils
		// in APMServicesConfig.APM_DEFAULT_DATE_FORMAT, the same format that setBirthDateString
		// parses.
		return birthDate!=null?ApmUtils.formatDate(birthDate, APMServicesConfig.APM_DEFAULT_DATE_FORMAT):null;
	}

	public String getEmail() {
		return email;
	}

	public String getFacebookID() {
		return facebookID;
	}

	public String getFirstName() {
		return firstName;
	}

	public Integer getGender() {
		return gender;
	}
	public String getGenderString() {
		// Decimal text of the gender code, for example 2 gives "2", or null when unset.
		return gender!=null?gender+"":null;
	}

	public Boolean getIsAdmin() {
		return isAdmin;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getPartnerClientID() {
		return partnerClientID;
	}

	public String getPassword() {
		return password;
	}

	public Integer getStatus() {
		return status;
	}

	public String getTown() {
		return town;
	}

	public Integer getUserBalance() {
		return userBalance;
	}

	public Integer getUserObsoleteBalance() {
		return userObsoleteBalance;
	}

	public String getUserToken() {
		return userToken;
	}

	public void initWithJSONObject(JSONObject jsonObject){
		if(jsonObject!=null){
			try {
				userToken = (String) jsonObject.get("userToken");
			}
			catch(Exception e) {}

			try {
				// Only the exact string "1" makes the user an admin; any other string stores
				// false.
				isAdmin = ((String) jsonObject.get("isAdmin")).equals("1");
			}
			catch(Exception e) {}

			try {
				userBalance = Integer.parseInt((String)jsonObject.get("userBalance"));
			}
			catch(Exception e) {}

			try {
				userObsoleteBalance = Integer.parseInt((String)jsonObject.get("userObsoleteBalance"));
			}
			catch(Exception e) {}

			try {
				status = Integer.parseInt((String)jsonObject.get("status"));
			}
			catch(Exception e) {}

			try {
				// The birthdate string is parsed by ApmUtils with the default date format; if that
				// throws, birthDate keeps its earlier value.
				setBirthDateString((String) jsonObject.get("birthdate"));
			}
			catch(Exception e) {}

			try {
				email = (String) jsonObject.get("email");
			}
			catch(Exception e) {}

			try {
				firstName = (String) jsonObject.get("firstName");
			}
			catch(Exception e) {}

			try {
				// A non-numeric gender string makes parseInt throw, and this catch absorbs the
				// error, so gender stays unchanged.
				setGenderString((String) jsonObject.get("gender"));
			}
			catch(Exception e) {}

			try {
				lastName = (String) jsonObject.get("lastName");
			}
			catch(Exception e) {}

			try {
				mobileNumber = (String) jsonObject.get("mobileNumber");
			}
			catch(Exception e) {}

			try {
				town = (String) jsonObject.get("town");
			}
			catch(Exception e) {}

			try {
				facebookID = (String) jsonObject.get("fbID");
			}
			catch(Exception e) {}

			try {
				partnerClientID = (String) jsonObject.get("partnerClientID");
			}
			catch(Exception e) {}
		}
	}

	/**
	 * Returns the stored flag only when a calendar is given and its partner level is not 1. For
	 * example, a true flag with level 2 gives true, but level 1 or a null calendar gives false. A
	 * null flag always gives false.
	 */
	public Boolean isAdmin(APMProg apmCalendar) {
		if (isAdmin == null) {
			return false;
		}
		if (apmCalendar != null && apmCalendar.getPartnerLevel() != 1) {
			return isAdmin;
		}
		return false;
	}

	public boolean isConnected() {
		// A user counts as connected when the token is non-null and non-empty; no other field is
		// checked.
		return (userToken!=null && !userToken.equals(""));
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public void setBirthDateString(String birthDateString) {
		// Replaces birthDate with whatever ApmUtils.parseDate returns for this string and the
		// default format.
		this.birthDate = ApmUtils.parseDate(birthDateString, APMServicesConfig.APM_DEFAULT_DATE_FORMAT);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public void setGenderString(String gender) {
		// A null string leaves the current gender in place rather than clearing it.
		if(gender!=null) {
			this.gender = Integer.parseInt(gender);
		}
	}
	
	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setPartnerClientID(String partnerClientID) {
		this.partnerClientID = partnerClientID;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public void setTown(String town) {
		this.town = town;
	}
	
	public void setUserBalance(Integer userBalance) {
		this.userBalance = userBalance;
	}
	
	public void setUserObsoleteBalance(Integer userObsoleteBalance) {
		this.userObsoleteBalance = userObsoleteBalance;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
	@Override
	public String toString() {
		// Lists every field on its own line as "name : value", with null for fields that were
		// never set.
		return "userToken : " + userToken + "\n" +
				"isAdmin : " + isAdmin + "\n" +
				"userBalance : " + userBalance + "\n" +
				"userObsoleteBalance : " + userObsoleteBalance + "\n" +
				"status : " + status + "\n" +
				"birthDate : " + birthDate + "\n" +
				"email : " + email + "\n" +
				"password : " + password + "\n" +
				"gender : " + gender + "\n" +
				"firstName : " + firstName + "\n" +
				"lastName : " + lastName + "\n" +
				"mobileNumber : " + mobileNumber + "\n" +
				"town : " + town + "\n" +
				"facebookID : " + facebookID + "\n" +
				"partnerClientID : " + partnerClientID;
	}
	
}
