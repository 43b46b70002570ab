/*
 * Stand-in for the loyalty web service and its sign-in (token) service, used by the tests and the
 * start command (StandIns points NetworkUtil's URLs at it). HTTP on 127.0.0.1, members kept in
 * stubs/servers/data/members.json: issues bearer tokens, checks them (unknown token: code "5"),
 * signs in by card with email or postcode, answers the member enquiry in the JSON shape JSONParser
 * reads, applies member updates (the terms flag activates a "Not Activated" member) and keeps the
 * feedback it receives.
 */
package com.solsavo.gc.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoyaltyServer {

	public static final String TOKEN_PATH = "/mobile/auth";
	private static final String LOGIN_PATH = "/mobile/loyalty/login";
	public static final String MEMBER_PATH = "/mobile/loyalty/member";
	public static final String MEMBER_UPDATE_PATH = "/mobile/loyalty/memberUpdate";

	// Dates as the app parses them: Util.expireDateForDB, Util.formatDate / profileDateFormat.
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	// LoyMember fields of a member update that go to the contact as they are named.
	private static final String[] CONTACT_FIELDS = { "FirstName", "MiddleName", "LastName",
			"EmailAddress", "CellularPhone", "HomePhone", "WorkPhone", "BirthDate", "MM", "MF",
			"PrivacyCode", "SuppressAllCalls", "SuppressAllEmails", "SuppressAllFaxes",
			"SuppressAllMailings", "SuppressAllSMS", "RETCommFromHandB", "RETCommFromOther",
			"MemberFlag", "OnlineFlag" };
	private static final String[] ADDRESS_FIELDS = { "PersonalStreetAddress",
			"PersonalStreetAddress2", "PersonalCity", "PersonalCounty", "PersonalCountry",
			"PersonalPostalCode" };

	private final File dataFile;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	// All state below is guarded by this.
	private final Set<String> tokens = new HashSet<String>();
	private int tokensIssued;
	private List<JSONObject> members = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final List<String> requests = new ArrayList<String>();

	LoyaltyServer(File dataFile) {
		this.dataFile = dataFile;
		reload();
	}

	void start() {
		server = StandIns.serve("loyalty-stand-in", this::handle);
	}

	/** http://127.0.0.1:PORT, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	// ---- what tests read and change -------------------------------------------------------

	/**
	 * A copy of the stored member that holds this card (service field names, voucher dates as
	 * served), or null when no member has it.
	 */
	public synchronized JSONObject member(String cardNumber) {
		JSONObject m = findByCard(cardNumber);
		return m == null ? null : copy(m);
	}

	/** Copies of every MemberFeedback received (member and device feedback), oldest first. */
	public synchronized List<JSONObject> feedback() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : feedback) {
			out.add(copy(f));
		}
		return out;
	}

	/** Forgets every issued token: the next call with one gets code "5". */
	public synchronized void expireTokens() {
		tokens.clear();
	}

	/** How many tokens the token endpoint has issued since start. */
	public synchronized int tokensIssued() {
		return tokensIssued;
	}

	/** "METHOD /path" of every request received, oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/**
	 * Reloads the members from the data file (voucher dates from today), forgets feedback and the
	 * request log. Issued tokens stay valid.
	 */
	public synchronized void reload() {
		List<JSONObject> loaded = StandIns.load(dataFile, "members");
		LocalDate today = LocalDate.now();
		try {
			for (JSONObject m : loaded) {
				JSONArray vouchers = new JSONArray();
				JSONArray raw = m.getJSONArray("Vouchers");
				for (int v = 0; v < raw.length(); v++) {
					vouchers.put(voucher(raw.getJSONObject(v), today));
				}
				m.put("Vouchers", vouchers);
			}
		} catch (JSONException e) {
			throw new IllegalStateException("cannot read " + dataFile.getAbsolutePath(), e);
		}
		members = loaded;
		feedback.clear();
		requests.clear();
	}

	/** Turns a voucher's day offsets into the dates served; one past its expiry is Expired. */
	private static JSONObject voucher(JSONObject raw, LocalDate today) throws JSONException {
		LocalDateTime expiry = today.plusDays(raw.getInt("ExpiryDays")).atTime(23, 59, 59);
		String status = raw.getString("Status");
		if (status.equals("Available") && expiry.isBefore(LocalDateTime.now())) {
			status = "Expired";
		}
		JSONObject v = new JSONObject();
		v.put("VoucherNumber", raw.getString("VoucherNumber"));
		v.put("CurrencyAmount", raw.getString("CurrencyAmount"));
		v.put("Status", status);
		v.put("StartDate2", today.plusDays(raw.getInt("StartDays")).format(DATE));
		v.put("ExpirationDate", expiry.format(DATE_TIME));
		v.put("UsedDate", raw.has("UsedDays") ? today.plusDays(raw.getInt("UsedDays")).format(DATE) : "");
		return v;
	}

	// ---- HTTP ---------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = readBody(ex.getRequestBody());
			synchronized (this) {
				requests.add(ex.getRequestMethod() + " " + path);
			}
			String reply;
			if (path.equals(TOKEN_PATH)) {
				reply = token();
			} else if (!tokenValid(ex.getRequestHeaders().getFirst("Authorization"))) {
				reply = error("5", "Access token invalid or expired");
			} else if (path.equals(MEMBER_PATH)) {
				reply = memberEnquiry(query(ex.getRequestURI().getRawQuery()).get("cardnumber"));
			} else {
				JSONObject request = new JSONObject(body);
				reply = path.equals(LOGIN_PATH) ? login(request)
						: path.equals(MEMBER_UPDATE_PATH) ? memberUpdate(request)
						: feedback(request);
			}
			send(ex, 200, reply);
		} catch (RuntimeException | JSONException e) {
			e.printStackTrace();
			send(ex, 500, new JSONObject().toString());
		} finally {
			ex.close();
		}
	}

	/** Issues a new token for the app's token request. */
	private String token() throws JSONException {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		synchronized (this) {
			tokens.add(token);
			tokensIssued++;
		}
		return new JSONObject().put("access_token", token).toString();
	}

	private synchronized boolean tokenValid(String authorization) {
		return authorization != null && authorization.startsWith("Bearer ")
				&& tokens.contains(authorization.substring("Bearer ".length()).trim());
	}

	// ---- the services -------------------------------------------------------------------

	private synchronized String login(JSONObject request) throws JSONException {
		JSONObject login = request.optJSONObject("login");
		if (login == null) {
			return error("1", "Request has no login object");
		}
		String card = login.optString("cardnumber").trim();
		JSONObject m = findByCard(card);
		if (m == null) {
			return error("2", "The card number " + card
					+ " is not registered. Please check the number on your card.");
		}
		String email = squash(login.optString("email"));
		String postal = squash(login.optString("postal"));
		JSONObject contact = m.getJSONObject("Contact");
		boolean match = !email.isEmpty() && email.equals(squash(contact.optString("EmailAddress")));
		JSONArray addresses = m.getJSONArray("Addresses");
		for (int i = 0; !match && i < addresses.length(); i++) {
			match = !postal.isEmpty()
					&& postal.equals(squash(addresses.getJSONObject(i).optString("PersonalPostalCode")));
		}
		if (!match) {
			return error("3", "The email address or postcode does not match this card.");
		}
		return success("Login successful");
	}

	private synchronized String memberEnquiry(String card) throws JSONException {
		JSONObject m = card == null ? null : findByCard(card.trim());
		if (m == null) {
			return error("2", "No member holds the card number " + card + ".");
		}
		JSONObject contact = copy(m.getJSONObject("Contact"));
		contact.put("ListOfContact_PersonalAddress", list("Contact_PersonalAddress", m.getJSONArray("Addresses")));

		JSONObject loyMember = new JSONObject();
		for (String key : new String[] { "MemberNumber", "Status", "Point1Value", "EnrollmentChannel",
				"RETTermsCondAcceptFlag", "RETRecieptPreference" }) {
			loyMember.put(key, m.getString(key));
		}
		loyMember.put("ListOfContact", new JSONObject().put("Contact", contact));
		loyMember.put("ListOfLoyVoucher", list("LoyVoucher", m.getJSONArray("Vouchers")));
		loyMember.put("ListOfLoyMembershipCard", list("LoyMembershipCard", m.getJSONArray("Cards")));

		JSONObject output = new JSONObject();
		output.put("CardNumber", card.trim());
		output.put("v1:ListOfRetLoyMemberEnquiryTransaction", new JSONObject().put("LoyMember", loyMember));
		JSONObject envelope = new JSONObject().put("SOAP-ENV:Body",
				new JSONObject().put("v1:MemberEnquiryTransactionOutput", output));

		JSONObject response = new JSONObject();
		response.put("code", "0");
		response.put("message", "");
		response.put("payload", new JSONObject().put("soapenv:Envelope", envelope));
		return success(response);
	}

	/**
	 * A SOAP list turned into JSON: no entries is null, one entry an object, more an array (the
	 * app reads all three).
	 */
	private static Object list(String element, JSONArray entries) throws JSONException {
		if (entries.length() == 0) {
			return JSONObject.NULL;
		}
		Object inner = entries.length() == 1 ? copy(entries.getJSONObject(0)) : new JSONArray(entries.toString());
		return new JSONObject().put(element, inner);
	}

	private synchronized String memberUpdate(JSONObject request) throws JSONException {
		JSONObject update = request.optJSONObject("LoyMember");
		if (update == null) {
			return error("1", "Request has no LoyMember object");
		}
		String card = update.optString("LoyaltyCardNumber").trim();
		if (card.isEmpty()) {
			card = update.optString("CardNumber").trim();
		}
		JSONObject m = findByCard(card);
		if (m == null) {
			return error("2", "No member holds the card number " + card + ".");
		}
		JSONObject contact = m.getJSONObject("Contact");
		for (String key : CONTACT_FIELDS) {
			if (update.has(key)) {
				contact.put(key, update.getString(key));
			}
		}
		if (update.has("PreferredCommMethod")) {
			contact.put("PreferredCommunicationMethod2", update.getString("PreferredCommMethod"));
		}
		if (update.has("HouseholdNumber")) {
			contact.put("RETHousehold", update.getString("HouseholdNumber"));
		}
		if (update.has("RETRecieptPreference")) {
			m.put("RETRecieptPreference", update.getString("RETRecieptPreference"));
		}
		updatePrimaryAddress(m.getJSONArray("Addresses"), update);
		if (update.optString("RETTermsCondAcceptFlag").equalsIgnoreCase("Y")) {
			m.put("RETTermsCondAcceptFlag", "Y");
			if (m.getString("Status").equalsIgnoreCase("Not Activated")) {
				m.put("Status", "Active");
			}
		}
		return success("Member details updated");
	}

	/**
	 * The Personal* fields go to the primary address. A member without one gets one only when
	 * some of those fields are filled in.
	 */
	private static void updatePrimaryAddress(JSONArray addresses, JSONObject update) throws JSONException {
		JSONObject primary = null;
		for (int i = 0; i < addresses.length(); i++) {
			if (addresses.getJSONObject(i).optString("@IsPrimaryMVG").equalsIgnoreCase("Y")) {
				primary = addresses.getJSONObject(i);
			}
		}
		if (primary == null) {
			boolean filled = false;
			for (String key : ADDRESS_FIELDS) {
				filled |= !update.optString(key).trim().isEmpty();
			}
			if (!filled) {
				return;
			}
			primary = new JSONObject().put("@IsPrimaryMVG", "Y");
			for (String key : ADDRESS_FIELDS) {
				primary.put(key, "");
			}
			addresses.put(primary);
		}
		for (String key : ADDRESS_FIELDS) {
			if (update.has(key)) {
				primary.put(key, update.getString(key));
			}
		}
	}

	private synchronized String feedback(JSONObject request) throws JSONException {
		JSONObject entry = request.optJSONObject("MemberFeedback");
		if (entry == null) {
			return error("1", "Request has no MemberFeedback object");
		}
		feedback.add(copy(entry));
		return success("Thank you for your feedback");
	}

	// ---- helpers -------------------------------------------------------------------------

	private JSONObject findByCard(String card) {
		for (JSONObject m : members) {
			JSONArray cards = m.optJSONArray("Cards");
			for (int i = 0; cards != null && i < cards.length(); i++) {
				if (cards.optJSONObject(i).optString("CardNumber").equals(card)) {
					return m;
				}
			}
		}
		return null;
	}

	/** Lower case without spaces, so "ls1 4ap" equals "LS14AP". */
	static String squash(String s) {
		return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
	}

	private static String success(JSONObject response) throws JSONException {
		return new JSONObject().put("success", "true").put("response", response).toString();
	}

	/** Success with code "0" and the message, as login, member update and feedback answer. */
	private static String success(String message) throws JSONException {
		return success(new JSONObject().put("code", "0").put("message", message));
	}

	private static String error(String code, String message) {
		try {
			JSONObject response = new JSONObject().put("code", code).put("message", message);
			return new JSONObject().put("success", "false").put("response", response).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> out = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return out;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return out;
	}

	static String readBody(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		StandIns.reply(ex, status, "application/json; charset=utf-8", json);
	}
}
