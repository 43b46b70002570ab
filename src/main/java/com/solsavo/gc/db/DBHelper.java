/*
 * Keeps the app's local SQLite store, which ships as a prebuilt asset file copied into the
 * databases folder rather than built by onCreate. getDBInstance hands out one shared helper,
 * intializeDataBase copies the asset in when no file can be opened, and a version bump makes
 * onUpgrade raise mInvalidDatabaseFile so that upradeDB can drop the tables and copy the asset
 * again. The other methods read and rewrite the Coupons, Card, Feedback and MembershipDetails
 * tables, with coupons grouped by their CouponStatus text and sorted by the shared
 * Util.isAscending flag. Methods that return a Cursor leave closing it to the caller.
 */
package com.solsavo.gc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.solsavo.gc.network.AESAlgo;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	/* Database Table Field Names */

	public static final String FirstName = "FirstName";
	public static final String LastName = "LastName";
	public static final String Address1 = "Address1";
	public static final String Address2 = "Address2";
	/**
	 * Serves both as the file name given to SQLiteOpenHelper and as the asset name copyDataBase
	 * opens, so the two must stay the same.
	 */
	public static final String DB_NAME1 = "NBTY.sqlite";
	/**
	 * Raised by onUpgrade and lowered by upradeDB; being static, it stays set across calls until
	 * upradeDB runs.
	 */
	public static boolean mInvalidDatabaseFile = false;

	/**
	 * Built by hand rather than taken from the context, so it has to name the same folder where
	 * SQLiteOpenHelper keeps DB_NAME1; checkDataBase, openDataBase and copyDataBase all depend on
	 * it.
	 */
	public static final String DB_PATH = Environment.getDataDirectory()
			+ "/data/com.solsavo.gc/databases/";

	/**
	 * Set only by openDataBase. getQueryFromDataBase, getUserDetails and getCouponDetails query
	 * through it, so openDataBase must run before them, while every other query asks the helper
	 * for a database on each call.
	 */
	private SQLiteDatabase myDataBase;
	/**
	 * Context from the first construction; copyDataBase uses it to reach the assets.
	 */
	private static Context mycontext;

	/**
	 * When this is higher than the version recorded in the file, the next getReadableDatabase or
	 * getWritableDatabase call runs onUpgrade.
	 */
	private static int DB_VERSION = 2;
	private static DBHelper myObj;

	private DBHelper(Context context) {
		super(context, DB_NAME1, null, DB_VERSION);
		mycontext = context;
	}

	/**
	 * Builds the instance on the first call only; later calls return that same object and ignore
	 * their context argument, so the first caller's context is the one kept.
	 */
	public static DBHelper getDBInstance(Context context) {
		if (myObj == null) {
			myObj = new DBHelper(context);
		}
		return myObj;
	}

	/**
	 * Left empty because the tables arrive with the copied asset; the blank file that
	 * getReadableDatabase makes in intializeDataBase has no tables until copyDataBase overwrites
	 * it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Changes nothing inside the callback itself; it only marks the file as stale for upradeDB.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are recreated later from the bundled asset in upradeDB()
		mInvalidDatabaseFile = true;
	}

	/**
	 * Drops the five tables, then overwrites the database file with the asset copy. An IOException
	 * from the copy is printed, and the flag is cleared either way.
	 */
	public void upradeDB() {
		System.out.println("DB on upgetaed called************************");
		// Opening for writing can itself trigger onUpgrade when the version is behind, so
		// mInvalidDatabaseFile may be raised by this very line just before it is cleared below.
		SQLiteDatabase db = this.getWritableDatabase();
		String deleteMemberDetailsTable = "DROP TABLE IF EXISTS  MembershipDetails";
		String deleteCouponTable = "DROP TABLE IF EXISTS  Coupons";
		String deleteFeedbackTable = "DROP TABLE IF EXISTS Feedback";
		String deleteLoginTable = "DROP TABLE IF EXISTS  Login";
		String deleteCardTable = "DROP TABLE IF EXISTS  Card";

		db.execSQL(deleteMemberDetailsTable);
		db.execSQL(deleteCouponTable);
		db.execSQL(deleteFeedbackTable);
		db.execSQL(deleteLoginTable);
		db.execSQL(deleteCardTable);

		try {
			copyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mInvalidDatabaseFile = false;
	}

	/**
	 * Probes for an openable file at DB_PATH plus DB_NAME1. A missing or unreadable file raises
	 * SQLiteException, which leaves checkDB null and the result false. The handle is closed at
	 * once, since it is only a probe.
	 */
	public boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME1;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
			e.printStackTrace();
		}
		if (checkDB != null) {

			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Keeps the read-write handle in myDataBase for the three queries that use that field; it
	 * throws SQLException if the file cannot be opened.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME1;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Copies the asset only when checkDataBase finds no openable file, so an existing database,
	 * even one of an older version, is left as it is.
	 */
	public void intializeDataBase(String path) {
		boolean dbExist = checkDataBase();
		if (dbExist) {
			// do nothing - database already exist
		} else {
			// By calling this method and empty database will be created
			// into the default system path and for that path
			this.getReadableDatabase();
			try {

				copyDataBase();
			} catch (IOException e) {
				// A failed copy is turned into an Error, which callers' catch (Exception) blocks
				// will not catch.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = mycontext.getAssets().open(DB_NAME1);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME1;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024 bytes is
		// written with its real length, so a final 300-byte chunk writes 300 bytes, not 1024.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);

		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Returns every row of the profile table, limited to the four name and address columns,
	 * through myDataBase.
	 */
	public Cursor getQueryFromDataBase(String cheName) {

		Cursor cur = myDataBase.query("profile", new String[] { DBHelper.FirstName, DBHelper.LastName, DBHelper.Address1, DBHelper.Address2 }, null, null, null, null, null);
		return cur;
	}

	/**
	 * Returns userId and pincode for every row of the user table through myDataBase.
	 */
	public Cursor getUserDetails() {

		Cursor cur = myDataBase.query("user", new String[] { "userId", "pincode" }, null, null, null, null, null);

		return cur;
	}

	/*
	 * Coupon Table Queries
	 */

	/* Geting coupons coupons details from database starts here */

	public Cursor getCouponDetails() {

		// Reads the userId and pincode columns from Coupons through myDataBase, unlike the status
		// queries below, which open their own handle.
		Cursor couponcur = myDataBase.query("Coupons",
				new String[] { "userId", "pincode" }, null, null, null, null,
				null);

		return couponcur;
	}

	/**
	 * IS with a text literal acts like = for non-null values, so only rows whose CouponStatus is
	 * exactly 'Available' are returned, with every column.
	 */
	public Cursor getAvailableCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Available'";
		Cursor cAvaialCoupons = this.getReadableDatabase().rawQuery(
				getAvailableCoupons, null);

		return cAvaialCoupons;

	}

	public Cursor getExpiredCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Expired'";
		Cursor cAvaialCoupons = this.getReadableDatabase().rawQuery(
				getAvailableCoupons, null);

		return cAvaialCoupons;
	}

	public Cursor getUsedCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Used'";
		Cursor cAvaialCoupons = this.getReadableDatabase().rawQuery(
				getAvailableCoupons, null);

		return cAvaialCoupons;
	}

	/**
	 * Always ascending by couponId; this is the one sorted query that ignores Util.isAscending.
	 */
	public Cursor getSortedOnIdUsedCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Used'"
				+ " ORDER by couponId";
		Cursor cAvaialCoupons = this.getReadableDatabase().rawQuery(
				getAvailableCoupons, null);

		return cAvaialCoupons;
	}

	public Cursor getSortedDate_UsedCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Used'"
				+ " ORDER by ExpireDate";
		String getAvailableCouponsDesc = "SELECT * FROM  Coupons"
				+ " WHERE CouponStatus is 'Used'"
				+ " ORDER by ExpireDate DESC";
		Cursor cAvaialCoupons;
		// The flag is read at call time, so the order follows whatever the shared Util.isAscending
		// holds now; false gives ORDER by ExpireDate DESC.
		if (Util.isAscending)
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCoupons, null);
		else
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCouponsDesc, null);

		return cAvaialCoupons;
	}

	public Cursor getSortedPrice_UsedCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Used'"
				+ " ORDER by CouponValue";
		String getAvailCouponsDesc = "SELECT * FROM  Coupons WHERE CouponStatus is 'Used'"
				+ " ORDER by CouponValue DESC";
		Cursor cAvaialCoupons;
		if (Util.isAscending)
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCoupons, null);
		else
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailCouponsDesc, null);

		return cAvaialCoupons;
	}

	/**
	 * Same choice between two prepared statements as the Used sorts, here limited to Available
	 * rows and ordered by CouponValue.
	 */
	public Cursor getSortedPrice_AvailableCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Available'"
				+ " ORDER by CouponValue";
		String getAvailableCouponsdesc = "SELECT * FROM  Coupons WHERE CouponStatus is 'Available'"
				+ " ORDER by CouponValue DESC";
		Cursor cAvaialCoupons;
		if (Util.isAscending)
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCoupons, null);
		else
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCouponsdesc, null);

		return cAvaialCoupons;
	}

	public Cursor getSortedDate_AvailableCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Available'"
				+ " ORDER by ExpireDate";
		String getAvailableCouponsDesc = "SELECT * FROM  Coupons"
				+ " WHERE CouponStatus is 'Available'"
				+ " ORDER by ExpireDate DESC";
		Cursor cAvaialCoupons;
		if (Util.isAscending)
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCoupons, null);
		else
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCouponsDesc, null);

		return cAvaialCoupons;
	}

	/**
	 * Expired rows by CouponValue, direction again taken from Util.isAscending.
	 */
	public Cursor getSortedPrice_ExpiredCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Expired'"
				+ " ORDER by CouponValue";
		String getAvailableCouponsDesc = "SELECT * FROM  Coupons WHERE CouponStatus is 'Expired'"
				+ " ORDER by CouponValue DESC";
		Cursor cAvaialCoupons;
		if (Util.isAscending)
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCoupons, null);
		else
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCouponsDesc, null);

		return cAvaialCoupons;
	}

	public Cursor getSortedDate_ExpiredCoupons() {

		String getAvailableCoupons = "SELECT * FROM  Coupons WHERE CouponStatus is 'Expired'"
				+ " ORDER by ExpireDate";
		String getAvailableCouponsDesc = "SELECT * FROM  Coupons WHERE CouponStatus is 'Expired'"
				+ " ORDER by ExpireDate DESC";
		Cursor cAvaialCoupons;
		if (Util.isAscending)
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCoupons, null);
		else
			cAvaialCoupons = this.getReadableDatabase().rawQuery(
					getAvailableCouponsDesc, null);

		return cAvaialCoupons;
	}

	/**
	 * Selects Available coupons whose ExpireDate lies from Util.getSystemNextDayStartTime through
	 * Util.getSystemNextDayTime, both ends included. The bounds are quoted and spliced into the
	 * SQL as text, then compared with the ExpireDate values that insetDataIntoCoupon stored
	 * through Util.expireDateForDB.
	 */
	public Cursor getTomorrowExpireCoupons() {

		String strDayStartTime = "'" + Util.getSystemNextDayStartTime() + "'";
		String strDayEndTime = "'" + Util.getSystemNextDayTime() + "'";
		// No space is needed between the closing quote and AND, because the quote ends the literal
		// token.
		String str = "SELECT * FROM Coupons WHERE"
				+ " CouponStatus= 'Available' " + " AND "
				+ "ExpireDate>=" + strDayStartTime + "AND "
				+ "ExpireDate<=" + strDayEndTime;
		Cursor c = this.getReadableDatabase().rawQuery(str, null);
		return c;
	}

	/**
	 * Same range shape for yesterday, from Util.getYestSysStartTime through
	 * Util.getYestSysThresoldTime, limited to Expired rows.
	 */
	public Cursor getYestExpiredCoupons() {

		String strDayStartTime = "'" + Util.getYestSysStartTime() + "'";
		String strDayEndTime = "'" + Util.getYestSysThresoldTime() + "'";
		String str = "SELECT * FROM Coupons WHERE"
				+ " CouponStatus= 'Expired' " + " AND "
				+ "ExpireDate>=" + strDayStartTime + "AND "
				+ "ExpireDate<=" + strDayEndTime;
		Cursor c = this.getReadableDatabase().rawQuery(str, null);
		return c;
	}

	/**
	 * COUNT(*) always yields exactly one row, so moveToFirst succeeds even when nothing matches;
	 * the count is returned as text, such as "0".
	 */
	public String getTomorrowExpireCouponCount() {

		String strDayStartTime = "'" + Util.getSystemNextDayStartTime() + "'";
		String strDayEndTime = "'" + Util.getSystemNextDayTime() + "'";
		String getCount = "SELECT Count(*) FROM Coupons WHERE"
				+ " CouponStatus= 'Available' " + " AND "
				+ "ExpireDate>=" + strDayStartTime + "AND "
				+ "ExpireDate<=" + strDayEndTime;
		Cursor c = this.getReadableDatabase().rawQuery(getCount, null);
		c.moveToFirst();
		String count = c.getString(0).trim();
		c.close();
		return count;
	}

	public String getYestExpiredCouponCount() {

		String strDayStartTime = "'" + Util.getYestSysStartTime() + "'";
		String strDayEndTime = "'" + Util.getYestSysThresoldTime() + "'";
		String getCount = "SELECT Count(*) FROM Coupons WHERE"
				+ " CouponStatus= 'Expired' " + " AND "
				+ "ExpireDate>=" + strDayStartTime + "AND "
				+ "ExpireDate<=" + strDayEndTime;
		Cursor c = this.getReadableDatabase().rawQuery(getCount, null);
		c.moveToFirst();
		String count = c.getString(0).trim();
		c.close();
		return count;
	}

	/**
	 * Slots hold the Available, Used and Expired counts in that order, each as text. The three
	 * queries run one after another, and each cursor is closed before the next opens.
	 */
	public String[] getCouponCounts() {

		String[] countArr = new String[3];
		String getAvailableCount = "SELECT Count(*) FROM Coupons"
				+ " WHERE CouponStatus is  'Available'";
		String getUsedCount = "SELECT Count(*) FROM Coupons WHERE"
				+ " CouponStatus is  'Used'";
		String getExpiredCount = "SELECT Count(*) FROM Coupons WHERE"
				+ " CouponStatus is  'Expired'";

		Cursor c = this.getReadableDatabase().rawQuery(getAvailableCount, null);
		c.moveToFirst();
		countArr[0] = c.getString(0).trim();
		c.close();
		c = this.getReadableDatabase().rawQuery(getUsedCount, null);
		c.moveToFirst();
		countArr[1] = c.getString(0).trim();
		c.close();
		c = this.getReadableDatabase().rawQuery(getExpiredCount, null);
		c.moveToFirst();
		countArr[2] = c.getString(0).trim();

		c.close();

		return countArr;
	}

	/**
	 * The Available count alone, as text, with the same single-row COUNT(*) pattern.
	 */
	public String getAvailCouponCounts() {

		String countArr = "";
		String getAvailableCount = "SELECT Count(*) FROM Coupons"
				+ " WHERE CouponStatus is  'Available'";

		Cursor c = this.getReadableDatabase().rawQuery(getAvailableCount, null);
		c.moveToFirst();
		countArr = c.getString(0).trim();

		c.close();

		return countArr;
	}

	/**
	 * Replaces the whole Coupons table with the list: all rows are deleted first, then one row is
	 * inserted per map. No transaction wraps these steps, so each statement commits on its own,
	 * and an empty list leaves the table empty.
	 */
	public void insetDataIntoCoupon(List<HashMap<String, String>> memberDetailsListData) {
		SQLiteDatabase db = this.getWritableDatabase();

		String deleteSQL = "DELETE FROM  Coupons";
		db.execSQL(deleteSQL);

		for (HashMap<String, String> couponmap : memberDetailsListData) {
			ContentValues cv = new ContentValues();
			cv.put("CouponNumber", couponmap.get("CouponNumber"));
			cv.put("StartDate", couponmap.get("StartDate"));
			// The expiry is stored in the form Util.expireDateForDB returns, which the date-range
			// queries and segregateDB then compare against.
			cv.put("ExpireDate", Util.expireDateForDB(couponmap.get("ExpireDate")));
			// Float.parseFloat turns "5.00" into 5.0 but throws on null or non-numeric text.
			// Because the delete has already run, a bad entry leaves only the rows inserted before
			// it.
			cv.put("CouponValue", Float.parseFloat(couponmap.get("CouponValue")));
			cv.put("CouponStatus", couponmap.get("CouponStatus"));
			cv.put("UsedOn", couponmap.get("UsedOn"));

			db.insert("Coupons", null, cv);
		}
		// Closes the helper's shared handle; the next getReadableDatabase or getWritableDatabase
		// call opens it again.
		db.close();
	}

	/*
	 * Inserts a feedback entry into the feedback table
	 */
	public void insetDataIntoFeedback(HashMap<String, String> map) {
		// Each call appends one row and deletes nothing, so entries build up until deleteFeedback
		// or deleteFirstFeedback removes them.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("Type", map.get("Type"));
		cv.put("SubType", map.get("SubType"));
		cv.put("Rating", map.get("Rating"));
		cv.put("Comments", map.get("Comments"));

		db.insert("Feedback", null, cv);
		db.close();
	}

	/* Inserting card details into card table in database */

	public void insetDataIntoCard(List<String> memberDetailsListData) {
		SQLiteDatabase db = this.getWritableDatabase();

		String deleteSQL = "DELETE FROM  Card";
		db.execSQL(deleteSQL);

		// One ContentValues serves every row; each put replaces CardNumber, so each insert holds
		// only the current number.
		ContentValues cv = new ContentValues();
		for (String cardNumber : memberDetailsListData) {
			cv.put("CardNumber", cardNumber);
			db.insert("Card", null, cv);

		}
		db.close();

	}

	/* Getting card details from card table in database */

	public Cursor getCardDetails() {

		String getAvailableCards = "SELECT * FROM  Card";
		Cursor cAvaialCards = this.getReadableDatabase().rawQuery(
				getAvailableCards, null);
		return cAvaialCards;

	}
	
	/* Getting feedback details from feedback table in database */

	public Cursor getFeedbackDetails() {

		String getAvailableCards = "SELECT * FROM  Feedback";
		Cursor cAvaialCards = this.getReadableDatabase().rawQuery(
				getAvailableCards, null);
		return cAvaialCards;

	}

	/* Member ship details table queries */

	/* Insert into memebeship details table starts here */

	public void insertDataIntoMemberShipTable(List<HashMap<String, String>> memberDetailsListData) {

		// Like the coupon insert, this empties MembershipDetails and then writes one row per map,
		// without a transaction.
		SQLiteDatabase db = this.getWritableDatabase();

		String deleteSQL = "DELETE FROM  MembershipDetails";
		db.execSQL(deleteSQL);

		// cv is shared across rows and every key is put again on each pass. If encryption throws
		// partway through the try block, the keys it has not yet reached keep the previous
		// member's values.
		ContentValues cv = new ContentValues();
		for (HashMap<String, String> memberData : memberDetailsListData) {

			// Source keys differ from column names; for example FirstName fills FName, MM fills
			// Title and PersonalPostalCode fills PostalCode.
			cv.put("FName", memberData.get("FirstName"));
			cv.put("MName", memberData.get("MiddleName"));
			cv.put("LName", memberData.get("LastName"));
			cv.put("AddressLine1", memberData.get("PersonalStreetAddress"));
			cv.put("AddressLine2",
					memberData.get("PersonalStreetAddress2"));
			cv.put("Title", memberData.get("MM"));
			cv.put("City", memberData.get("PersonalCity"));
			cv.put("Country", memberData.get("PersonalCountry"));
			try {
				// PostalCode, Email and CardNumber are stored only as AESAlgo.encrypt output keyed
				// by NetworkUtil.seed, after NetworkUtil.checkNullString. The update methods below
				// find their row through this stored CardNumber.
				cv.put("PostalCode", AESAlgo.encrypt(NetworkUtil.seed, NetworkUtil.checkNullString(memberData.get("PersonalPostalCode"))));
				cv.put("Email", AESAlgo.encrypt(NetworkUtil.seed, NetworkUtil.checkNullString(memberData.get("EmailAddress"))));
				cv.put("CardNumber", AESAlgo.encrypt(NetworkUtil.seed, NetworkUtil.checkNullString(memberData.get("CardNumber"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cv.put("MobilePhone", memberData.get("CellularPhone"));
			cv.put("MemberSince", memberData.get("MemberSinceDate"));
			cv.put("DOB", memberData.get("BirthDate"));
			cv.put("Gender", memberData.get("MF"));
			cv.put("CurrentPointBalance", memberData.get("AvailablePointBalance"));
			cv.put("EnrollmentChannel", memberData.get("EnrollmentChannel"));
			cv.put("AvailableCoupons", memberData.get("CouponCount"));
			cv.put("ContactMe", memberData.get("RETCommFromHandB"));
			
			cv.put("MemberNumber", memberData.get("MemberNumber"));
			cv.put("WorkPhone", memberData.get("WorkPhone"));
			cv.put("HomePhone", memberData.get("HomePhone"));
			cv.put("County", memberData.get("PersonalCounty"));
			cv.put("RETRecieptPreference", memberData.get("RETRecieptPreference"));
			cv.put("PrivacyCode", memberData.get("PrivacyCode"));
			
			cv.put("SuppressAllCalls", memberData.get("SuppressAllCalls"));
			cv.put("SuppressAllEmails", memberData.get("SuppressAllEmails"));
			cv.put("SuppressAllFaxes", memberData.get("SuppressAllFaxes"));
			cv.put("SuppressAllMailings", memberData.get("SuppressAllMailings"));
			cv.put("SuppressAllSMS", memberData.get("SuppressAllSMS"));
			
			cv.put("PreferredCommMethod", memberData.get("PreferredCommunicationMethod2"));
			cv.put("HouseholdNumber", memberData.get("RETHousehold"));
			cv.put("MemberFlag", memberData.get("MemberFlag"));
			cv.put("OnlineFlag", memberData.get("OnlineFlag"));
			cv.put("RETCommFromOther", memberData.get("RETCommFromOther"));
			cv.put("PersonalAddressCleanseVerifiedStatus", memberData.get("PersonalAddressCleanseVerifiedStatus"));
			
			cv.put("PersonUId", memberData.get("PersonUId"));
			cv.put("RETTermsCondAcceptFlag", memberData.get("RETTermsCondAcceptFlag"));

			db.insert("MembershipDetails", null, cv);
		}
		db.close();
	}

	/* //Insert into memebeship details table ends here */

	/* Getting moemebership details from database table starts here */

	public Cursor getMemberShipDetails() {

		String getMemberInfo = "SELECT * FROM MembershipDetails";
		Cursor c = this.getReadableDatabase()
				.rawQuery(getMemberInfo, null);
		return c;
	}
	
	/**
	 * Walks every MembershipDetails row and keeps the last one's PostalCode, or returns "" when
	 * the table is empty. The value comes back as stored, so it is still in encrypted form.
	 */
	public String getPostalCode() {
		String postalCode = "";
		String getMemberInfo = "SELECT PostalCode FROM MembershipDetails";
		Cursor c = this.getReadableDatabase()
				.rawQuery(getMemberInfo, null);
		if (c.moveToFirst())
		{
			do
			{
				postalCode = NetworkUtil.checkNullString(c.getString(c.getColumnIndex("PostalCode")));
			} while(c.moveToNext());
		}
		c.close();
		return postalCode;
	}

	// /Getting moemebership details from database table ends here

	/* Member ship details table queries */

	/* Update memebeship details table starts here */

	public int updatememberShipDetailsTable(HashMap<String, String> memberdata) {
		// The row is found by encrypting the given card number and matching it as text against the
		// stored CardNumber. A match needs the encryption to produce the same text it produced at
		// insert time.
		String cardNo = "";
		try {
			cardNo = AESAlgo.encrypt(NetworkUtil.seed, memberdata.get("CardNumber"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Title", memberdata.get("Title"));
		values.put("DOB", memberdata.get("DOB"));
		values.put("Gender", memberdata.get("Gender"));
		// The suppress flag arrives under the map key supressValue, and the address further down
		// under lowercase email.
		values.put("SuppressAllEmails", memberdata.get("supressValue"));

		values.put("MobilePhone", memberdata.get("MobilePhone"));
		values.put("AddressLine1", memberdata.get("AddressLine1"));
		values.put("AddressLine2", memberdata.get("AddressLine2"));
		values.put("City", memberdata.get("City"));
		values.put("County", memberdata.get("County"));
		values.put("Country", memberdata.get("Country"));
		try {
			values.put("PostalCode", AESAlgo.encrypt(NetworkUtil.seed, memberdata.get("PostalCode")));
			values.put("Email", AESAlgo.encrypt(NetworkUtil.seed, memberdata.get("email")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String selection = "CardNumber = ?";
		String[] selectionArgs = { cardNo };
		// Returns how many rows were changed; 0 means no stored CardNumber matched.
		int count = db.update("MembershipDetails", values, selection,
				selectionArgs);
		db.close();
		return count;
	}

	// /Update memebeship details table ends here

	public int updateEmailAddinDB(HashMap<String, String> memberdata) {
		// Same card lookup as updatememberShipDetailsTable, but rewrites only the encrypted Email
		// and returns the number of rows changed.
		String cardNo = "";
		try {
			cardNo = AESAlgo.encrypt(NetworkUtil.seed, memberdata.get("CardNumber"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		System.out
				.println("Updating emailAddd table+++++++++++++++++++++++++++");

		try {
			values.put("Email", AESAlgo.encrypt(NetworkUtil.seed, memberdata.get("email")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String selection = "CardNumber = ?";
		String[] selectionArgs = { cardNo };
		int count = db.update("MembershipDetails", values, selection,
				selectionArgs);
		db.close();
		return count;

	}

	/* Marks available coupons that expired before yesterday's threshold as expired */

	public int segregateDB() {
		// Turns every Available coupon whose ExpireDate sorts before Util.getYestSysThresoldTime
		// into Expired and returns how many rows changed. Both arguments are bound as strings, so
		// the date test is a text comparison; two stale Available coupons give a result of 2.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		System.out.println("Updating coupon table+++++++++++++++++++++++++++");

		String selection = "ExpireDate < ?" + " AND "
				+ "CouponStatus = ?";
		String yestMaxTime = Util.getYestSysThresoldTime();
		String status = "Available";
		String[] selectionArgs = { yestMaxTime, status };
		values.put("CouponStatus", "Expired");

		int count = db.update("Coupons", values, selection,
				selectionArgs);
		db.close();
		return count;

	}


	/**
	 * Empties the five tables but keeps their definitions, unlike upradeDB, which drops them
	 * before recopying the file.
	 */
	public void deleteAllTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		String deleteMemberDetailsTable = "DELETE FROM  MembershipDetails";
		String deleteCouponTable = "DELETE FROM  Coupons";
		String deleteFeedbackTable = "DELETE FROM  Feedback";
		String deleteLoginTable = "DELETE FROM  Login";
		String deleteCardTable = "DELETE FROM  Card";

		db.execSQL(deleteMemberDetailsTable);
		db.execSQL(deleteCouponTable);
		db.execSQL(deleteFeedbackTable);
		db.execSQL(deleteCardTable);
		db.execSQL(deleteLoginTable);
		db.close();

	}

	public void deleteFeedback() {
		SQLiteDatabase db = this.getWritableDatabase();
		String deleteFeedbackTable = "DELETE FROM  Feedback";
		db.execSQL(deleteFeedbackTable);
		db.close();

	}

	/** Deletes the oldest stored feedback, the one that FeedbackService sends. */
	public void deleteFirstFeedback() {
		SQLiteDatabase db = this.getWritableDatabase();
		// MIN(rowid) picks the lowest row id still present; with rows 4, 7 and 9, row 4 goes. On
		// an empty table the subquery gives NULL, rowid = NULL matches nothing, and the call
		// removes nothing.
		db.delete("Feedback", "rowid = (SELECT MIN(rowid) FROM Feedback)", null);
		db.close();
	}

}
