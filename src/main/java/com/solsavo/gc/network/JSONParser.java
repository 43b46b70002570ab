/*
 * Reads member-enquiry responses, which are JSON whose content mirrors a SOAP envelope under
 * response.payload, and either returns single string fields or stores the member record in the
 * local database through DBHelper. pasrseMemberDetailsJson is the storing entry point. It walks to
 * the LoyMember node and calls the three private savers in a fixed order: cards, then coupons,
 * then membership details, so that the coupon count can go into the membership row. Nodes that may
 * hold one item or several are tested with instanceof for JSONObject or JSONArray. JSONException
 * from missing or mistyped keys is caught and printed only in the public methods.
 */
package com.solsavo.gc.network;

import android.content.Context;

import com.solsavo.gc.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Returns LoyMember.Status from the enquiry response. It returns "" when the text is not valid
	 * JSON or any node on the path is missing or of the wrong kind, because the JSONException
	 * leaves the initial value in place.
	 */
	public static String getCarActivationSatus(String jsonResult){
		String cardActivationStatus = "";
		try {
			JSONObject jsonObj = new JSONObject(jsonResult);
			JSONObject respObj = jsonObj.getJSONObject("response");
			JSONObject payload1Obj = respObj.getJSONObject("payload");
			
			JSONObject payload1Obj2 = payload1Obj.getJSONObject("soapenv:Envelope");
			JSONObject payloadObj = payload1Obj2.getJSONObject("SOAP-ENV:Body");
			JSONObject payloadObj1 = payloadObj.getJSONObject("v1:MemberEnquiryTransactionOutput");
			JSONObject payloadObj2 = payloadObj1.getJSONObject("v1:ListOfRetLoyMemberEnquiryTransaction");
			
			JSONObject payloadObj3 = payloadObj2.getJSONObject("LoyMember");
			cardActivationStatus = payloadObj3.getString("Status");
		
		}catch(JSONException jsonEx)
		{
			jsonEx.printStackTrace();
		}
		return cardActivationStatus;
	}
	
	/**
	 * Returns the contact's EmailAddress, or "" on any missing node. A Contact that arrives as an
	 * array is read from its first entry.
	 */
	public static String getCustEmailAdd(String jsonResult){
		String custEmailAdd = "";
		try {
			JSONObject jsonObj = new JSONObject(jsonResult);
			JSONObject respObj = jsonObj.getJSONObject("response");
			JSONObject payload1Obj = respObj.getJSONObject("payload");
			
			JSONObject payload1Obj2 = payload1Obj.getJSONObject("soapenv:Envelope");
			JSONObject payloadObj = payload1Obj2.getJSONObject("SOAP-ENV:Body");
			JSONObject payloadObj1 = payloadObj.getJSONObject("v1:MemberEnquiryTransactionOutput");
			JSONObject payloadObj2 = payloadObj1.getJSONObject("v1:ListOfRetLoyMemberEnquiryTransaction");
			
			JSONObject payloadObj3 = payloadObj2.getJSONObject("LoyMember");
			JSONObject payloadObj4 = payloadObj3.getJSONObject("ListOfContact");
			Object contact = payloadObj4.get("Contact");
			JSONObject payloadObj5 = contact instanceof JSONArray ? ((JSONArray) contact).getJSONObject(0) : (JSONObject) contact;
			custEmailAdd = payloadObj5.getString("EmailAddress");
		
		}catch(JSONException jsonEx)
		{
			jsonEx.printStackTrace();
		}
		return custEmailAdd;
	}
	
	/**
	 * Stores the member described by the response and returns null in every case. A JSONException
	 * at any step is printed and ends the method; savers that ran before the failing step are not
	 * undone here.
	 */
	public static String pasrseMemberDetailsJson(String response, Context context){
		try 
		{
				DBHelper dBHelper = DBHelper.getDBInstance(context);
				JSONObject jObject = new JSONObject(response);
				JSONObject rootJson = jObject.getJSONObject("response").getJSONObject("payload").getJSONObject("soapenv:Envelope").getJSONObject("SOAP-ENV:Body").getJSONObject("v1:MemberEnquiryTransactionOutput").getJSONObject("v1:ListOfRetLoyMemberEnquiryTransaction").getJSONObject("LoyMember");
				// The CardNumber saved with the membership row comes from
				// MemberEnquiryTransactionOutput, one level above LoyMember, not from the
				// ListOfLoyMembershipCard entries that saveCardDetails stores.
				String  memberShipAccountCard = jObject.getJSONObject("response").getJSONObject("payload").getJSONObject("soapenv:Envelope").getJSONObject("SOAP-ENV:Body").getJSONObject("v1:MemberEnquiryTransactionOutput").getString("CardNumber");
				if(rootJson != null)
				{
					saveCardDetails(dBHelper, rootJson);
					// Coupons must be saved before the membership row, because their count becomes
					// that row's CouponCount value.
					int coupon = saveCouponData(dBHelper, rootJson);
					//Saving Member Details
					savememberShipDetails(dBHelper,rootJson,coupon,memberShipAccountCard);
				}
		} catch(JSONException jsonEx)
		{
			jsonEx.printStackTrace();
		}	
		return null;	
	}

	/**
	 * Builds one map of member fields, keyed by the names DBHelper receives, and inserts it as a
	 * one-item list. Each getString on a key throws JSONException if the key is absent. Since
	 * nothing is written until the end, one missing field stops the whole membership insert.
	 */
	private static void savememberShipDetails(DBHelper dBHelper,
			JSONObject rootJson, int coupon,String memberShipAccountCard) throws JSONException {
		List<HashMap<String, String>> memberDetailsList = new ArrayList<HashMap<String, String>>();
		HashMap<String,String> memberShipDetailsMap = new HashMap<String,String>();
		// Several contacts arrive as an array; the first entry is read.
		Object contact = rootJson.getJSONObject("ListOfContact").get("Contact");
		JSONObject memberContactJson = contact instanceof JSONArray ? ((JSONArray) contact).getJSONObject(0) : (JSONObject) contact;
		
		// Some keys are renamed on the way: Point1Value becomes AvailablePointBalance, and below,
		// IntegrationId becomes PersonUId and SinceDate becomes MemberSinceDate.
		memberShipDetailsMap.put("MemberNumber", rootJson.getString("MemberNumber"));
		memberShipDetailsMap.put("AvailablePointBalance",rootJson.getString("Point1Value"));
		memberShipDetailsMap.put("EnrollmentChannel",rootJson.getString("EnrollmentChannel"));
		memberShipDetailsMap.put("RETTermsCondAcceptFlag",rootJson.getString("RETTermsCondAcceptFlag"));
		memberShipDetailsMap.put("CardNumber",memberShipAccountCard);
		memberShipDetailsMap.put("RETRecieptPreference",rootJson.getString("RETRecieptPreference"));
		
		memberShipDetailsMap.put("PersonUId",memberContactJson.getString("IntegrationId"));
		memberShipDetailsMap.put("BirthDate",memberContactJson.getString("BirthDate"));
		memberShipDetailsMap.put("EmailAddress",memberContactJson.getString("EmailAddress"));
		memberShipDetailsMap.put("FirstName",memberContactJson.getString("FirstName"));
		memberShipDetailsMap.put("MiddleName",memberContactJson.getString("MiddleName"));
		memberShipDetailsMap.put("LastName",memberContactJson.getString("LastName"));
		memberShipDetailsMap.put("CellularPhone",memberContactJson.getString("CellularPhone"));
		memberShipDetailsMap.put("HomePhone",memberContactJson.getString("HomePhone"));
		memberShipDetailsMap.put("WorkPhone",memberContactJson.getString("WorkPhone"));
		memberShipDetailsMap.put("MemberSinceDate",memberContactJson.getString("SinceDate"));
		memberShipDetailsMap.put("MM",memberContactJson.getString("MM"));
		memberShipDetailsMap.put("MF",memberContactJson.getString("MF"));
		memberShipDetailsMap.put("PrivacyCode",memberContactJson.getString("PrivacyCode"));
		memberShipDetailsMap.put("SuppressAllCalls",memberContactJson.getString("SuppressAllCalls"));
		memberShipDetailsMap.put("SuppressAllEmails",memberContactJson.getString("SuppressAllEmails"));
		memberShipDetailsMap.put("SuppressAllFaxes",memberContactJson.getString("SuppressAllFaxes"));
		memberShipDetailsMap.put("SuppressAllMailings",memberContactJson.getString("SuppressAllMailings"));
		memberShipDetailsMap.put("SuppressAllSMS",memberContactJson.getString("SuppressAllSMS"));
		memberShipDetailsMap.put("RETCommFromHandB",memberContactJson.getString("RETCommFromHandB"));
		memberShipDetailsMap.put("RETCommFromOther",memberContactJson.getString("RETCommFromOther"));
		memberShipDetailsMap.put("MemberFlag",memberContactJson.getString("MemberFlag"));
		memberShipDetailsMap.put("OnlineFlag",memberContactJson.getString("OnlineFlag"));
		memberShipDetailsMap.put("RETHousehold",memberContactJson.getString("RETHousehold"));
		memberShipDetailsMap.put("PreferredCommunicationMethod2",memberContactJson.getString("PreferredCommunicationMethod2"));
		// The count is stored as text, e.g. a coupon count of 3 becomes "3".
		memberShipDetailsMap.put("CouponCount", ""+coupon);
		
		// get throws if ListOfContact_PersonalAddress is absent. A JSON null or any other
		// non-object value leaves the address keys out of the map.
		Object personalAddObj = memberContactJson.get("ListOfContact_PersonalAddress");
		if(personalAddObj instanceof JSONObject)
		{
			JSONObject jsonPersonalAddress = memberContactJson.getJSONObject("ListOfContact_PersonalAddress");
			Object jsonContactObj = jsonPersonalAddress.get("Contact_PersonalAddress");
			if(jsonContactObj instanceof JSONArray)
			{
				JSONArray personalContactArray = jsonPersonalAddress.getJSONArray("Contact_PersonalAddress");
				// Only the first entry whose @IsPrimaryMVG equals "y", in any letter case, is
				// copied; the break stops later primary entries from overwriting it. With no
				// primary entry, the address keys stay absent.
				for (int i = 0; i < personalContactArray.length(); i++) {
					if(personalContactArray.getJSONObject(i).getString("@IsPrimaryMVG").equalsIgnoreCase("y"))
					{
						memberShipDetailsMap.put("PersonalStreetAddress",personalContactArray.getJSONObject(i).getString("PersonalStreetAddress"));
						memberShipDetailsMap.put("PersonalStreetAddress2",personalContactArray.getJSONObject(i).getString("PersonalStreetAddress2"));
						memberShipDetailsMap.put("PersonalPostalCode",personalContactArray.getJSONObject(i).getString("PersonalPostalCode"));
						memberShipDetailsMap.put("PersonalCity",personalContactArray.getJSONObject(i).getString("PersonalCity"));
						memberShipDetailsMap.put("PersonalCountry",personalContactArray.getJSONObject(i).getString("PersonalCountry"));
						memberShipDetailsMap.put("PersonalCounty",personalContactArray.getJSONObject(i).getString("PersonalCounty"));
						// The verified-status key is written as an empty string in both branches
						// whenever an address is copied.
						memberShipDetailsMap.put("PersonalAddressCleanseVerifiedStatus","");
						
						break;
					}
				}	
			} else if(jsonContactObj instanceof JSONObject)
			{
				JSONObject jsonObjContact = jsonPersonalAddress.getJSONObject("Contact_PersonalAddress");
				// A lone address is copied only if it is flagged primary; otherwise the address
				// keys stay absent.
				if(jsonObjContact.getString("@IsPrimaryMVG").equalsIgnoreCase("y"))
				{
					memberShipDetailsMap.put("PersonalStreetAddress",jsonObjContact.getString("PersonalStreetAddress"));
					memberShipDetailsMap.put("PersonalStreetAddress2",jsonObjContact.getString("PersonalStreetAddress2"));
					memberShipDetailsMap.put("PersonalPostalCode",jsonObjContact.getString("PersonalPostalCode"));
					memberShipDetailsMap.put("PersonalCity",jsonObjContact.getString("PersonalCity"));
					memberShipDetailsMap.put("PersonalCountry",jsonObjContact.getString("PersonalCountry"));
					memberShipDetailsMap.put("PersonalCounty",jsonObjContact.getString("PersonalCounty"));
					memberShipDetailsMap.put("PersonalAddressCleanseVerifiedStatus","");
				}
			}
		} else if( personalAddObj == JSONObject.NULL)
		{
			
		}
		// insertDataIntoMemberShipTable takes a list, so the single map is wrapped in one.
		memberDetailsList.add(memberShipDetailsMap);
		dBHelper.insertDataIntoMemberShipTable(memberDetailsList);
	}

	/**
	 * Collects the vouchers under ListOfLoyVoucher into coupon maps, inserts them, and returns how
	 * many were collected. A single LoyVoucher object gives 1, and an array of three gives 3. If
	 * ListOfLoyVoucher is not an object, the list stays empty, the empty list is still passed to
	 * insetDataIntoCoupon, and 0 is returned. A missing ListOfLoyVoucher key throws before
	 * anything is inserted.
	 */
	private static int saveCouponData(DBHelper dBHelper, JSONObject rootJson)
			throws JSONException {
		List<HashMap<String, String>> couponList = new ArrayList<HashMap<String, String>>();
		
		Object couponObj = rootJson.get("ListOfLoyVoucher");
		if(couponObj instanceof JSONObject)
		{
			JSONObject jsonLoyObj = rootJson.getJSONObject("ListOfLoyVoucher");
			if(jsonLoyObj != null)
			{
				Object objvoucher = jsonLoyObj.get("LoyVoucher");
				if(objvoucher instanceof JSONObject)
				{
					JSONObject jsonCouponArray = jsonLoyObj.getJSONObject("LoyVoucher");
					HashMap<String,String> couponMapData = new HashMap<String,String>();
					// StartDate2 is stored as StartDate and CurrencyAmount as CouponValue; the
					// array branch below uses the same mapping.
					couponMapData.put("CouponNumber",jsonCouponArray.getString("VoucherNumber"));
					couponMapData.put("StartDate",jsonCouponArray.getString("StartDate2"));
					couponMapData.put("ExpireDate",jsonCouponArray.getString("ExpirationDate"));
					couponMapData.put("CouponValue",jsonCouponArray.getString("CurrencyAmount"));
					couponMapData.put("CouponStatus",jsonCouponArray.getString("Status"));
					couponMapData.put("UsedOn",jsonCouponArray.getString("UsedDate"));
					couponList.add(couponMapData);
				} else if(objvoucher instanceof JSONArray)
				{
					JSONArray jsonCouponArray = jsonLoyObj.getJSONArray("LoyVoucher");
					for (int i = 0; i < jsonCouponArray.length(); i++) {
						HashMap<String,String> couponMapData = new HashMap<String,String>();
						couponMapData.put("CouponNumber",jsonCouponArray.getJSONObject(i).getString("VoucherNumber"));
						couponMapData.put("StartDate",jsonCouponArray.getJSONObject(i).getString("StartDate2"));
						couponMapData.put("ExpireDate",jsonCouponArray.getJSONObject(i).getString("ExpirationDate"));
						couponMapData.put("CouponValue",jsonCouponArray.getJSONObject(i).getString("CurrencyAmount"));
						couponMapData.put("CouponStatus",jsonCouponArray.getJSONObject(i).getString("Status"));
						couponMapData.put("UsedOn",jsonCouponArray.getJSONObject(i).getString("UsedDate"));
						couponList.add(couponMapData);
					}
					
				}
			}
			
		} else if(couponObj instanceof JSONArray)
		{
			
		}
		
		if(couponObj == JSONObject.NULL)
		{
			
		}
		dBHelper.insetDataIntoCoupon(couponList);
		return couponList.size();
	}

	/**
	 * Stores every CardNumber under ListOfLoyMembershipCard.LoyMembershipCard, which may be one
	 * object or an array, and returns the same list. If LoyMembershipCard is neither, an empty
	 * list is inserted.
	 */
	private static List<String> saveCardDetails(DBHelper dBHelper,
			JSONObject rootJson) throws JSONException {
		JSONObject jsonCardObj = rootJson.getJSONObject("ListOfLoyMembershipCard");
		List<String> cardList = new ArrayList<String>();
		Object cardObj = jsonCardObj.get("LoyMembershipCard");
		
		if(cardObj instanceof JSONObject)
		{
			JSONObject jsonObj =  (JSONObject) cardObj;
			String cardNo = jsonObj.getString("CardNumber");
			cardList.add(cardNo);
		} else if(cardObj instanceof JSONArray)
		{
			JSONArray jsonCardArray = jsonCardObj.getJSONArray("LoyMembershipCard");
			for (int i = 0; i < jsonCardArray.length(); i++) 
			{
				cardList.add(jsonCardArray.getJSONObject(i).getString("CardNumber"));
			}
		}
		dBHelper.insetDataIntoCard(cardList);
		return cardList;
	}
	
}
