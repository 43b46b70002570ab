-- The database bundled as the asset NBTY.sqlite (built by tools/make_binaries.py): the tables and
-- columns that DBHelper, JSONParser's savers, the fragments and Util.signOut use. Coupons' columns
-- stand in the order CouponsFragment reads them by index; user_version is DBHelper's DB_VERSION.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE MembershipDetails (FName TEXT, MName TEXT, LName TEXT, AddressLine1 TEXT, AddressLine2 TEXT,
    Title TEXT, City TEXT, Country TEXT, PostalCode TEXT, Email TEXT, CardNumber TEXT, MobilePhone TEXT,
    MemberSince TEXT, DOB TEXT, Gender TEXT, CurrentPointBalance TEXT, EnrollmentChannel TEXT,
    AvailableCoupons TEXT, ContactMe TEXT, MemberNumber TEXT, WorkPhone TEXT, HomePhone TEXT, County TEXT,
    RETRecieptPreference TEXT, PrivacyCode TEXT, SuppressAllCalls TEXT, SuppressAllEmails TEXT,
    SuppressAllFaxes TEXT, SuppressAllMailings TEXT, SuppressAllSMS TEXT, PreferredCommMethod TEXT,
    HouseholdNumber TEXT, MemberFlag TEXT, OnlineFlag TEXT, RETCommFromOther TEXT,
    PersonalAddressCleanseVerifiedStatus TEXT, PersonUId TEXT, RETTermsCondAcceptFlag TEXT);
CREATE TABLE Coupons (CouponNumber TEXT, StartDate TEXT, ExpireDate TEXT, CouponValue REAL, CouponStatus TEXT,
    UsedOn TEXT);
CREATE TABLE Feedback (Type TEXT, SubType TEXT, Rating TEXT, Comments TEXT);
CREATE TABLE Login (CardNumber TEXT, Email TEXT);
CREATE TABLE Card (CardNumber TEXT);
PRAGMA user_version = 2;
