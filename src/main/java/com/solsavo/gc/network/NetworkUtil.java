/*
 * Builds the JSON request bodies for a loyalty web service and holds the endpoint paths,
 * request-type codes and mutable session values that other classes share. The login, feedback and
 * member-update builders each fill a flat parameter object and wrap it under one root key. The two
 * update builders read the stored membership rows through DBHelper, decrypt some columns with
 * AESAlgo using the seed field, and then add or override values from their callers. The card
 * number and email are first placed in the static fields cardNumber and emailAddress, then saved
 * to SharedPreferences by setRFLCardnumber and setCustEmailAdd, so those fields must be assigned
 * before the setters are called. The feedback builders read the saved card number back through
 * getRFLCardNumber.
 */
package com.solsavo.gc.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.util.NBTYLog;
import com.solsavo.gc.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  NetworkUtil {


	/**
	 * programName has its spaces encoded as %20 so it can go in a URL, while
	 * programNameForPostMethod holds the same name with plain spaces and is the one every JSON
	 * body in this class uses.
	 */
	public static String  programName="Train%20to%20Gain";
	public static String  programNameForPostMethod="Train to Gain";
	
	public static String  brandName="GNCUK";
	/**
	 * These are shared, mutable staging values. setRFLCardnumber and setCustEmailAdd save whatever
	 * these fields hold when they are called, so an empty string is saved if nothing has been
	 * assigned yet.
	 */
	public static String  cardNumber="";
	public static String  emailAddress="";

	public static int GET_METHOD = 1;			
	public static int POST_METHOD = 2;			
	public static int PUT_METHOD = 3;			
	
	/**
	 * Service identifiers are plain mutable ints, so callers tell requests apart by comparing
	 * values.
	 */
	public static int TOKEN_WEBSERVICE = 11;			
	public static int LOGIN_WEBSERVICE = 22;			
	public static int MEMBER_DETAILS_WEBSERVICE = 33;
	public static int MEMBER_UPDATE_WEBSERVICE = 44;
	public static int FEEDBACK_WEBSERVICE = 55;
	
	// Key used to decrypt the member details stored in the database
	public static String seed="SEED_PLACEHOLDER";

	/**
	 * NBTY_URL is the base host. LOGIN_URL and FEEDBACK_URL are relative paths that a caller must
	 * join to it. The member and token URLs already include the base, because they are
	 * concatenated once when the class initializes, so reassigning NBTY_URL later does not change
	 * them.
	 */
	public static String  NBTY_URL="https://api.loyalty-service.example";
	public static String  LOGIN_URL="/mobile/loyalty/login";
	public static String FEEDBACK_URL = "/mobile/loyalty/feedback";
	public static String  MEMBER_DETAIL_URL=NBTY_URL+"/mobile/loyalty/member";
	public static String  MEMBER_UPDATE_URL=NBTY_URL+"/mobile/loyalty/memberUpdate";
	public static String TOKEN_AUTH_URL=NBTY_URL+"/mobile/auth";
	public static String ADDRESS_LOOKUP_URL="https://ws.ondemand.qas.com/ProOnDemand/V3/ProOnDemandService.asmx";
	public static boolean isHomeScreenlaunched = false;
	
	/**
	 * These address-lookup codes reuse the values 1 and 2 that GET_METHOD and POST_METHOD also
	 * use, so a code from one group cannot be told from the other by its value alone.
	 */
	public static int DO_SEARCH = 1;
	public static int GET_ADDRESS = 2;
	
	
	public static String term_condition_url = "file:///android_asset/gc_tc_txt.html";

	/**
	 * Returns {"login": {...}}. The email and postal code are lowercased before sending, and the
	 * card number is sent exactly as given, so "AB1 2CD" goes out as "ab1 2cd". A null email or
	 * postal code throws NullPointerException from toLowerCase.
	 */
	public static JSONObject getLoginParam(String cardNo, String email,
			String postalCode) throws JSONException {

		JSONObject loginRequest = new JSONObject();
		JSONObject mParams = new JSONObject();
		
		mParams.put("email",email.toLowerCase());
		mParams.put("cardnumber",cardNo);
		mParams.put("postal",postalCode.toLowerCase());
		mParams.put("programname",programNameForPostMethod);
		mParams.put("source","Mobile App");
		loginRequest.put("login", mParams);
		
		return loginRequest;
	}
	
	/**
	 * Returns {"MemberFeedback": {...}}. rating_value must parse as a float and is rounded half up
	 * with Math.round, so "3.5" becomes "4" and "2.4" becomes "2"; a non-numeric value throws
	 * NumberFormatException. If no card number has been saved, getRFLCardNumber returns null, and
	 * org.json's put with a null value leaves MemberCardNumber out of the object.
	 */
	public static JSONObject getFeedbackParam(String rating_type,String rating_sub_type, String rating_value,String comments,Context mContext) throws JSONException {
		
		String date = getCurrentTime();
		
		JSONObject feedbackRequest = new JSONObject();
		JSONObject mParams = new JSONObject();
		
		mParams.put("UTN","IB_MobileApp_Member_Feedback");
		mParams.put("MemberCardNumber",getRFLCardNumber(mContext));
		mParams.put("TransactionChannel","Mobile App");
		mParams.put("Type","Member Feedback");
		mParams.put("Comments",comments);
		mParams.put("FeedbackRating",""+Math.round(Float.parseFloat(rating_value)));
		
		// Three known labels have "&" or "/" replaced by HTML entities before sending. The match
		// ignores case, so "design & layout" is also replaced, and every other label is sent
		// unchanged.
		if (rating_type.equalsIgnoreCase("Design & Layout")) {
			rating_type = "Design &amp; Layout";
		}
		if (rating_sub_type.equalsIgnoreCase("Colours & Theme")) {

			rating_sub_type = "Colours &amp; Theme";
		}
		if (rating_sub_type.equalsIgnoreCase("View/use points and coupons")) {

			rating_sub_type = "View&#47;use points and coupons";
		}
		mParams.put("FeedbackType",rating_type);
		mParams.put("FeedbackSubType",rating_sub_type);
		// The ten placeholders are sent empty so that this request has the same key set as the
		// device feedback request, which fills the first three.
		mParams.put("PlaceHolder1","");					
		mParams.put("PlaceHolder2","");
		mParams.put("PlaceHolder3","");
		mParams.put("PlaceHolder4","");
		mParams.put("PlaceHolder5","");
		mParams.put("PlaceHolder6","");
		mParams.put("PlaceHolder7","");
		mParams.put("PlaceHolder8","");
		mParams.put("PlaceHolder9","");
		mParams.put("PlaceHolder10", "");
		mParams.put("ProgramName",programNameForPostMethod);
		mParams.put("TransactionDateTime", date);
		
		feedbackRequest.put("MemberFeedback", mParams);
		
		NBTYLog.i("*****Feedback JSON" + feedbackRequest.toString() );
		return feedbackRequest;
	}
	
	/**
	 * Reuses the MemberFeedback shape with fixed rating, type and comment values. The device
	 * details go into the placeholders: the platform name, the OS release string, and the screen
	 * size in dp from getScrrenResolution.
	 */
	public static JSONObject getDeviceFeedbackParam(Context mContext) throws JSONException {
		
		String date = getCurrentTime();
		
		JSONObject feedbackRequest = new JSONObject();
		JSONObject mParams = new JSONObject();
		
		
		mParams.put("UTN","IB_POS_Device_Feedback");
		mParams.put("MemberCardNumber",getRFLCardNumber(mContext));
		mParams.put("TransactionChannel","Mobile App");
		mParams.put("Type","DeviceFeedback");
		mParams.put("Comments","TestDeviceDetails");
		mParams.put("FeedbackRating","5");
		mParams.put("FeedbackType","FeedbackType");
		mParams.put("FeedbackSubType","FeedbackSubType");
		
		String screenResolution = getScrrenResolution(mContext);
		
		mParams.put("PlaceHolder1","Android");					
		mParams.put("PlaceHolder2", android.os.Build.VERSION.RELEASE);
		mParams.put("PlaceHolder3",screenResolution);
		mParams.put("PlaceHolder4","");
		mParams.put("PlaceHolder5","");
		mParams.put("PlaceHolder6","");
		mParams.put("PlaceHolder7","");
		mParams.put("PlaceHolder8","");
		mParams.put("PlaceHolder9","");
		mParams.put("PlaceHolder10", "");
		mParams.put("ProgramName",programNameForPostMethod);
		mParams.put("TransactionDateTime", date);
		
		feedbackRequest.put("MemberFeedback", mParams);
		
		return feedbackRequest;
	}
	
	
	/**
	 * Joins a date pattern and a time pattern with a literal "T", giving the form
	 * yyyy-MM-ddTHH:mm:ss. The time comes from the device's default time zone and no offset is
	 * appended.
	 */
	public static String getCurrentTime() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = sdf.format(new Date());

		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
		String currentTime = sdf1.format(new Date());

		String date = currentDate + "T" + currentTime;

		return  date ;
	}
	
	
	/**
	 * Appends the date and time, with no separator between them, to a fixed prefix. In the pattern
	 * "HH:mm:ss:m" the last "m" is minutes again, unpadded, so 14:05:09 formats as "14:05:09:5".
	 */
	public static String getContactId() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = sdf.format(new Date());

		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss:m");
		String currentTime = sdf1.format(new Date());

		int m = (int) (Math.random() * 9999.0);
		String date = currentDate + currentTime;

		return   "Mobile78927"+ date ;
	}
	
	/**
	 * Goes through every row of the membership cursor. Each row writes the same keys, so when
	 * there are several rows the last row's values win. After the loop, a non-empty
	 * terConditonFlag or emailAdd overrides the stored value, and then the fixed program, brand
	 * and channel fields are added.
	 */
	public static JSONObject  getMemberUpdateParams (Context mContext,String terConditonFlag,String emailAdd) throws JSONException {

		JSONObject jsonLoyMember = new JSONObject();
		JSONObject mParams = new JSONObject();
		
		
		DBHelper dbHelper = DBHelper.getDBInstance(mContext);
		Cursor c  = dbHelper.getMemberShipDetails();
		
		// moveToFirst returns false for an empty cursor, and then the body holds only the
		// overrides and fixed fields added after the loop.
		if(c.moveToFirst()) {
			do {
				
				mParams.put("RETRecieptPreference",checkNullString(c.getString(c.getColumnIndex("RETRecieptPreference"))));
				mParams.put("CellularPhone",checkNullString(c.getString(c.getColumnIndex("MobilePhone"))));
				mParams.put("BirthDate",checkNullString(c.getString(c.getColumnIndex("DOB"))));
				// The email, postal code and card number are stored encrypted. If one decrypt
				// throws, the keys after it in this block are skipped for that row, and the row
				// then continues with the plain columns.
				try {
					mParams.put("EmailAddress",checkNullString(AESAlgo.decrypt(seed, checkNullString(c.getString(c.getColumnIndex("Email"))))));
					
					mParams.put("PersonalPostalCode",checkNullString(AESAlgo.decrypt(seed, checkNullString(c.getString(c.getColumnIndex("PostalCode"))))));
					mParams.put("LoyaltyCardNumber",checkNullString(AESAlgo.decrypt(seed, checkNullString(c.getString(c.getColumnIndex("CardNumber"))))));
					mParams.put("CardNumber",checkNullString(AESAlgo.decrypt(seed, checkNullString(c.getString(c.getColumnIndex("CardNumber"))))));
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				mParams.put("FirstName",checkNullString(c.getString(c.getColumnIndex("FName"))));
				mParams.put("HomePhone",checkNullString(c.getString(c.getColumnIndex("HomePhone"))));
				mParams.put("LastName",checkNullString(c.getString(c.getColumnIndex("LName"))));
				
				mParams.put("MF",checkNullString(c.getString(c.getColumnIndex("Gender"))));
				mParams.put("MM",checkNullString(c.getString(c.getColumnIndex("Title"))));
				mParams.put("MiddleName",checkNullString(c.getString(c.getColumnIndex("MName"))));
				// ReceiptOption is filled from the same column as RETRecieptPreference, so the two
				// keys always match.
				mParams.put("ReceiptOption",checkNullString(c.getString(c.getColumnIndex("RETRecieptPreference"))));
				mParams.put("PrivacyCode","Opt-Out: Third Party");
				mParams.put("RETCommFromOther",checkNullString(c.getString(c.getColumnIndex("RETCommFromOther"))));
				mParams.put("SuppressAllCalls",checkNullString(c.getString(c.getColumnIndex("SuppressAllCalls"))));
				mParams.put("SuppressAllEmails",checkNullString(c.getString(c.getColumnIndex("SuppressAllEmails"))));
				mParams.put("SuppressAllFaxes",checkNullString(c.getString(c.getColumnIndex("SuppressAllFaxes"))));
				mParams.put("SuppressAllMailings",checkNullString(c.getString(c.getColumnIndex("SuppressAllMailings"))));
				mParams.put("SuppressAllSMS",checkNullString(c.getString(c.getColumnIndex("SuppressAllSMS"))));
				mParams.put("WorkPhone",checkNullString(c.getString(c.getColumnIndex("WorkPhone"))));

				
				mParams.put("PreferredCommMethod",checkNullString(c.getString(c.getColumnIndex("PreferredCommMethod"))));
				mParams.put("HouseholdNumber",checkNullString(c.getString(c.getColumnIndex("HouseholdNumber"))));				
				mParams.put("OnlineFlag",checkNullString(c.getString(c.getColumnIndex("OnlineFlag"))));
				mParams.put("MemberFlag",checkNullString(c.getString(c.getColumnIndex("MemberFlag"))));
				
				mParams.put("RETCommFromHandB",checkNullString(c.getString(c.getColumnIndex("ContactMe"))));
				mParams.put("RETCommFromOther",checkNullString(c.getString(c.getColumnIndex("RETCommFromOther"))));
				mParams.put("PersonUId",checkNullString(c.getString(c.getColumnIndex("PersonUId"))));
				mParams.put("PersonalCountry",checkNullString(c.getString(c.getColumnIndex("Country"))));//Country
				mParams.put("PersonalCounty",checkNullString(c.getString(c.getColumnIndex("County"))));//County
				mParams.put("PersonalCity",checkNullString(c.getString(c.getColumnIndex("City"))));//City
				mParams.put("PersonalStreetAddress",checkNullString(c.getString(c.getColumnIndex("AddressLine1"))));//AddressLine1
				mParams.put("PersonalStreetAddress2",checkNullString(c.getString(c.getColumnIndex("AddressLine2"))));//AddressLine2
				mParams.put("PersonalAddressCleanseVerifiedStatus",checkNullString(c.getString(c.getColumnIndex("PersonalAddressCleanseVerifiedStatus"))));//PersonalAddressCleanseVerifiedStatus
				mParams.put("RETTermsCondAcceptFlag",checkNullString(c.getString(c.getColumnIndex("RETTermsCondAcceptFlag"))));
				mParams.put("EnrollmentChannel",checkNullString(c.getString(c.getColumnIndex("EnrollmentChannel"))));
				// ContactId is read from the MemberNumber column.
				mParams.put("ContactId",checkNullString(c.getString(c.getColumnIndex("MemberNumber"))));
				
				
			
			}while(c.moveToNext());
		}
		c.close();
		
		// checkNullString maps both null and the text "null" to "", so either one keeps the value
		// taken from the database.
		if (!checkNullString(terConditonFlag).equalsIgnoreCase("")) {
			mParams.put("RETTermsCondAcceptFlag", terConditonFlag);
		}
		
		if (!checkNullString(emailAdd).equalsIgnoreCase("")) {
			mParams.put("EmailAddress", emailAdd);
		}
		
		mParams.put("TransactionChannel","Mobile App");
		mParams.put("PlaceHolder1","");
		mParams.put("PlaceHolder2","");
		mParams.put("PlaceHolder3","");
		mParams.put("ProgramName",programNameForPostMethod);
		mParams.put("Brand",brandName);
		mParams.put("LoyaltyProgram",programNameForPostMethod);
		mParams.put("ProgramName",programNameForPostMethod);
		mParams.put("Source","Mobile App");
		mParams.put("TCFlag","Y");
		mParams.put("IsPrimaryMVG","Y");
		mParams.put("CardStatusCode","Active");
		
		mParams.put("WorkPhoneExtension","");		
		mParams.put("TransactionDateTime", getCurrentTime());
		mParams.put("RETBrandName",brandName);
		mParams.put("Suffix","");
		
		
		mParams.put("PlaceHolderCon1", "");
		mParams.put("PlaceHolderCon2", "");
		mParams.put("PlaceHolderCon3", "");
		
		
		
		jsonLoyMember.put("LoyMember",mParams);
		
		return jsonLoyMember;
	}
	
/**
 * Follows the same cursor pattern as getMemberUpdateParams, but decrypts only the card number. The
 * email, gender, title, birth date, mobile and address come from the map and are put after the
 * loop. A key missing from the map gives null, and put then leaves that field out.
 */
public static JSONObject  getMemberUpdateParamsFromMap (Context mContext, Map<String, String> map) throws JSONException {
		
		JSONObject jsonLoyMember = new JSONObject();
		JSONObject mParams = new JSONObject();
		
		
		DBHelper dbHelper = DBHelper.getDBInstance(mContext);
		Cursor c  = dbHelper.getMemberShipDetails();
		
		String supreeValueFromDb = "";
		
		if(c.moveToFirst()) {
			do {
				
				String receiptpref = NetworkUtil.checkNullString(c.getString(c.getColumnIndex("RETRecieptPreference")));
				// Keeps the last row's SuppressAllEmails value so it can be compared with the
				// caller's choice after the cursor is closed.
				supreeValueFromDb = NetworkUtil.checkNullString(c.getString(c.getColumnIndex("SuppressAllEmails")));
				
				mParams.put("RETRecieptPreference",receiptpref);
				mParams.put("ReceiptOption",receiptpref);
				mParams.put("FirstName",checkNullString(c.getString(c.getColumnIndex("FName"))));
				mParams.put("LastName",checkNullString(c.getString(c.getColumnIndex("LName"))));
				mParams.put("MiddleName",checkNullString(c.getString(c.getColumnIndex("MName"))));
				
				mParams.put("HomePhone",checkNullString(c.getString(c.getColumnIndex("HomePhone"))));				
				mParams.put("PrivacyCode","Opt-Out: Third Party");
				mParams.put("RETCommFromOther",checkNullString(c.getString(c.getColumnIndex("RETCommFromOther"))));
				mParams.put("RETCommFromHandB",checkNullString(c.getString(c.getColumnIndex("ContactMe"))));
				mParams.put("SuppressAllCalls",checkNullString(c.getString(c.getColumnIndex("SuppressAllCalls"))));
				
				mParams.put("SuppressAllEmails",checkNullString(c.getString(c.getColumnIndex("SuppressAllEmails"))));
				mParams.put("SuppressAllFaxes",checkNullString(c.getString(c.getColumnIndex("SuppressAllFaxes"))));
				mParams.put("SuppressAllMailings",checkNullString(c.getString(c.getColumnIndex("SuppressAllMailings"))));
				mParams.put("SuppressAllSMS",checkNullString(c.getString(c.getColumnIndex("SuppressAllSMS"))));
				mParams.put("WorkPhone",checkNullString(c.getString(c.getColumnIndex("WorkPhone"))));				
				try {
					mParams.put("LoyaltyCardNumber",checkNullString(AESAlgo.decrypt(seed, checkNullString(c.getString(c.getColumnIndex("CardNumber"))))));
					mParams.put("CardNumber",checkNullString(AESAlgo.decrypt(seed, checkNullString(c.getString(c.getColumnIndex("CardNumber"))))));
					
				}catch(Exception e) {
					e.printStackTrace();
				}				
				mParams.put("PreferredCommMethod",checkNullString(c.getString(c.getColumnIndex("PreferredCommMethod"))));
				mParams.put("HouseholdNumber",checkNullString(c.getString(c.getColumnIndex("HouseholdNumber"))));				
				mParams.put("OnlineFlag",checkNullString(c.getString(c.getColumnIndex("OnlineFlag"))));
				mParams.put("MemberFlag",checkNullString(c.getString(c.getColumnIndex("MemberFlag"))));
				
				
				
				
				
				mParams.put("PersonUId",checkNullString(c.getString(c.getColumnIndex("PersonUId"))));
				
				
				mParams.put("PersonalAddressCleanseVerifiedStatus",checkNullString(c.getString(c.getColumnIndex("PersonalAddressCleanseVerifiedStatus"))));//PersonalAddressCleanseVerifiedStatus
				mParams.put("RETTermsCondAcceptFlag",checkNullString(c.getString(c.getColumnIndex("RETTermsCondAcceptFlag"))));
				
				
				mParams.put("EnrollmentChannel",checkNullString(c.getString(c.getColumnIndex("EnrollmentChannel"))));
				mParams.put("ContactId",checkNullString(c.getString(c.getColumnIndex("MemberNumber"))));
			}while(c.moveToNext());
		}
		c.close();
		
		// If the map's supressValue differs, ignoring case, from the stored email suppression, all
		// five suppress flags are set to it; for example, stored "N" with map "Y" makes all five
		// "Y". If the map has no such key, equalsIgnoreCase(null) is false, the branch runs, and
		// the null puts leave all five keys out.
		if(!supreeValueFromDb.equalsIgnoreCase(map.get("supressValue"))){
			mParams.put("SuppressAllEmails",map.get("supressValue"));
			mParams.put("SuppressAllCalls",map.get("supressValue"));
			mParams.put("SuppressAllFaxes",map.get("supressValue"));
			mParams.put("SuppressAllMailings",map.get("supressValue"));
			mParams.put("SuppressAllSMS",map.get("supressValue"));
			
			
		}
		
		mParams.put("EmailAddress",map.get("email"));
		mParams.put("MF",map.get("Gender"));
		mParams.put("MM",map.get("Title"));
		mParams.put("BirthDate",map.get("DOB"));
		mParams.put("CellularPhone",map.get("MobilePhone"));
			mParams.put("PersonalCountry",map.get("Country"));//Country
		mParams.put("PersonalCounty",map.get("County"));//County
		mParams.put("PersonalCity",map.get("City"));//City
		mParams.put("PersonalPostalCode",map.get("PostalCode"));//PersonalPostalCode
		mParams.put("PersonalStreetAddress",map.get("AddressLine1"));//AddressLine1
		mParams.put("PersonalStreetAddress2",map.get("AddressLine2"));//AddressLine2
		mParams.put("TransactionChannel","Mobile App");
		mParams.put("PlaceHolder1","");
		mParams.put("PlaceHolder2","");
		mParams.put("PlaceHolder3","");
		mParams.put("ProgramName",programNameForPostMethod);
		mParams.put("Brand",brandName);
		mParams.put("LoyaltyProgram",programNameForPostMethod);
		mParams.put("CardStatusCode","Active");
		mParams.put("ProgramName",programNameForPostMethod);
		mParams.put("Source","Mobile App");
		mParams.put("TCFlag","Y");
		mParams.put("IsPrimaryMVG","Y");
		mParams.put("WorkPhoneExtension","");
		mParams.put("TransactionDateTime", getCurrentTime());
		mParams.put("RETBrandName",brandName);
		mParams.put("Suffix","");
		
		mParams.put("PlaceHolderCon1", "");
		mParams.put("PlaceHolderCon2", "");
		mParams.put("PlaceHolderCon3", "");
		
		NBTYLog.i("map params$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$" + mParams);
		jsonLoyMember.put("LoyMember",mParams);
		
		return jsonLoyMember;
	}
	
	/**
	 * Returns null when no card number has ever been saved.
	 */
	public static String getRFLCardNumber(Context mContext) {
		
	    SharedPreferences securedPreferences =Util.getSharedPreferences(mContext);		
		String cardnumber = securedPreferences.getString("RFLCardNumber", null);			
				
		return  cardnumber ;
	}
	
	
	
	/**
	 * commit writes the value synchronously before returning, so a read straight afterwards sees
	 * it.
	 */
	public static void setRFLCardnumber(Context mContext) {
		
	    SharedPreferences securedPreferences = Util.getSharedPreferences(mContext);		
	    SharedPreferences.Editor scdEditor = securedPreferences.edit();
		scdEditor.putString("RFLCardNumber", cardNumber);		
		
		scdEditor.commit();
		
	}
	
	public static void setCustEmailAdd(Context mContext) {
		
	    SharedPreferences securedPreferences = Util.getSharedPreferences(mContext);		
	    SharedPreferences.Editor scdEditor = securedPreferences.edit();
		scdEditor.putString("EmailAddress", emailAddress);		
		
		scdEditor.commit();
		
	}
	
	public static String getCustEmailAdd(Context mContext) {
		
	    SharedPreferences securedPreferences = Util.getSharedPreferences(mContext);		
		String emailAdd = securedPreferences.getString("EmailAddress", null);			
				
		return  emailAdd ;
	}
	
	/**
	 * Saves the card status flag under its own key. Unlike the card number and email getters, its
	 * getter returns "" rather than null when nothing is set.
	 */
	public static void setCardStatusPref(Context mContext, String flag) {
		
	    SharedPreferences securedPreferences = Util.getSharedPreferences(mContext);		
	    SharedPreferences.Editor scdEditor = securedPreferences.edit();
		scdEditor.putString("CardActiveStatus", flag);		
		
		scdEditor.commit();
		
	}
	public static String getCardStatusPref(Context mContext) {
		
	    SharedPreferences securedPreferences = Util.getSharedPreferences(mContext);		
		String status = securedPreferences.getString("CardActiveStatus", "");			
				
		return  status ;
	}
	
	
/**
 * Returns "" for null or for the exact text "null". The check is case-sensitive, so "NULL" passes
 * through. Any other string, including "", is returned unchanged, because length()>=0 holds for
 * every non-null string.
 */
public static String checkNullString(String strVal) {
		
		String temp = "";
		
		if(strVal!=null && strVal.length()>=0 && !strVal.equals("null"))
			temp = strVal;		
		
		return temp;
	}

/**
 * Returns true only for "true" or "y", ignoring case. Values such as "yes", "1", "N" or null all
 * give false.
 */
public static boolean checkNullBoolean(String strVal) {
	
	boolean temp = false;
	
	if(strVal!=null && (strVal.equalsIgnoreCase("true") || strVal.equalsIgnoreCase("y")))
		temp = true;		
	
	return temp;
}

/****************
 * 	Desc : 	Used to get the screen resolution
 * 	Param : mContext, Device context
 * 
 * ****************/

public static String getScrrenResolution(Context mContext) {
    
	// getMetrics fills this object in place. densityDpi is an int, so dividing by 160.0 keeps the
	// scale fractional: 420 dpi gives 2.625, not 2.
	DisplayMetrics dm = new DisplayMetrics();
	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	wm.getDefaultDisplay().getMetrics(dm);
	
	// This divides the pixel count by density/160. For example, 1080 px at 480 dpi gives 1080 /
	// 3.0 = 360, and ceil rounds any fractional result up.
	int widthDp = (int) Math.ceil(dm.widthPixels / (dm.densityDpi/160.0));
    int heightDp = (int) Math.ceil(dm.heightPixels / (dm.densityDpi/160.0));
	// Formats the result as width "X" height, for example "360X640". The output is sent as
	// PlaceHolder3 of the device feedback.
	return widthDp+"X"+heightDp;
}

}
