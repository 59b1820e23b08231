/*
 * Defines the schema of the adunitdata database and builds it. There is an adunits table with one
 * row of ads and rewards values, and four log tables of advertiser id and timestamp; the two
 * redeemed tables also hold a payout. onCreate creates the tables, seeds the single adunits row
 * with the current time and fills each log table with 30 rows. onUpgrade drops all five tables and
 * runs onCreate again.
 */
package elite.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AdUnitTable {
	
	//our adunit data, ads and rewards will just have one row and be updated
	public static final String DB_TABLE = "adunits";
	/**
	 * All five tables use this as their autoincrement primary key.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ADS = "ads";
	public static final String KEY_REWARDS = "rewards";
	
	//advertisers
	//timestamp, advertiserid
	public static final String ADVERTISERDB_TABLE = "advertisers";
	public static final String KEY_ADVERTISERID = "advertiserID";
	public static final String KEY_AD_TIMESTAMP = "timestamp";

	//advertisers redeemed
	//timestamp, advertiserid, payout
	public static final String ADVERTISERREDEEMEDDB_TABLE = "advertisers_redeemed";
	public static final String KEY_AD_PAYOUT = "payout";
	
	
	//rewarders
	//timestamp, advertiserid
	public static final String REWARDSDB_TABLE = "rewarders";

	//rewards_redeemed
	//timestamp, advertiserid, payout
	public static final String REWARDSREDEEMEDDB_TABLE = "rewards_redeemed";

	
	/**
	 * SQLite gives a column declared "long" numeric affinity, so whole millisecond values are
	 * stored as integers without losing precision.
	 */
	private static final String DATABASE_CREATE = "create table " + DB_TABLE + 
											" (" + KEY_ROWID + " integer primary key autoincrement, "
											+ KEY_ADS + " long not null,  " 
											+ KEY_REWARDS + " long not null);";
	
	private static final String ADVERTISER_DATABASE_CREATE = "create table " + ADVERTISERDB_TABLE + 
			" (" + KEY_ROWID + " integer primary key autoincrement, "+ KEY_ADVERTISERID + " integer not null,  "  
			+ KEY_AD_TIMESTAMP + " long not null);";
	
	private static final String ADVERTISER_REDEEMED_DATABASE_CREATE = "create table " + ADVERTISERREDEEMEDDB_TABLE + 
			" (" + KEY_ROWID + " integer primary key autoincrement, "+ KEY_ADVERTISERID + " integer not null,  "  
			+ KEY_AD_TIMESTAMP + " long not null,  " + KEY_AD_PAYOUT + " integer not null);";

	private static final String REWARDER_DATABASE_CREATE = "create table " + REWARDSDB_TABLE + 
			" (" + KEY_ROWID + " integer primary key autoincrement, "+ KEY_ADVERTISERID + " integer not null,  "  
			+ KEY_AD_TIMESTAMP + " long not null);";

	private static final String REWARDER_REDEEMED_DATABASE_CREATE = "create table " + REWARDSREDEEMEDDB_TABLE + 
			" (" + KEY_ROWID + " integer primary key autoincrement, "+ KEY_ADVERTISERID + " integer not null,  "  
			+ KEY_AD_TIMESTAMP + " long not null,  " + KEY_AD_PAYOUT + " integer not null);";
	
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		
		Calendar calendar = Calendar.getInstance();
		
		ContentValues cv = new ContentValues();
		// Both columns start at the same creation time, read once from a single Calendar.
		cv.put(KEY_ADS, calendar.getTimeInMillis());
		cv.put(KEY_REWARDS, calendar.getTimeInMillis());
		// In the code here nothing else inserts into adunits; AdUnitDbAdapter only updates this
		// row.
		database.insert(DB_TABLE, null, cv);
		
		// The log tables are created before the populate calls below, because each of those calls
		// inserts into one of them.
		database.execSQL(ADVERTISER_DATABASE_CREATE);
		database.execSQL(ADVERTISER_REDEEMED_DATABASE_CREATE);
		database.execSQL(REWARDER_DATABASE_CREATE);
		database.execSQL(REWARDER_REDEEMED_DATABASE_CREATE);
		
		//fill the tables with sample rows
		populateRedeemed(database);
		populateAdvertisers(database);
		populateRewarders(database);
		populateRewardsRedeemed(database);
	}
	
	
	public static void populateRedeemed(SQLiteDatabase database) {
		long currenttime = Calendar.getInstance().getTimeInMillis();
		// Writes 30 rows with one shared timestamp, where advertiser ids cycle 1, 2, 3 and the
		// payout is i*3; i = 4 gives advertiser 2 with payout 12, and the last row, i = 29, gives
		// advertiser 3 with payout 87.
		for (int i = 0; i < 30; i++) {
			ContentValues args = new ContentValues();
	        args.put(KEY_ADVERTISERID, 1+(i%3));
	        args.put(KEY_AD_PAYOUT, i*3);
	        args.put(KEY_AD_TIMESTAMP, currenttime);
	        database.insert(ADVERTISERREDEEMEDDB_TABLE, null, args);
		}
	}
	
	public static void populateAdvertisers(SQLiteDatabase database) {
		long currenttime = Calendar.getInstance().getTimeInMillis();
		for (int i = 0; i < 30; i++) {
			ContentValues args = new ContentValues();
	        // Uses the same 1, 2, 3 cycle as populateRedeemed, which gives ten rows per
	        // advertiser, without a payout.
	        args.put(KEY_ADVERTISERID, 1+(i%3));
	        args.put(KEY_AD_TIMESTAMP, currenttime);
	        database.insert(ADVERTISERDB_TABLE, null, args);
		}
	}
	
	public static void populateRewardsRedeemed(SQLiteDatabase database) {
		Random ran = new Random();
		long currenttime = Calendar.getInstance().getTimeInMillis();
		for (int i = 0; i < 30; i++) {
			ContentValues args = new ContentValues();
			int y = ran.nextInt(100);
	        // nextInt(100) gives 0 to 99, so 1+(y%4) is a random id from 1 to 4, and y = 57 gives
	        // 1+1 = 2; unlike the advertiser tables, the count per id varies between installs.
	        args.put(KEY_ADVERTISERID, 1+(y%4));
	        // The payout depends only on i and runs 0, 3, ... 87, whatever the random id is.
	        args.put(KEY_AD_PAYOUT, i*3);
	        args.put(KEY_AD_TIMESTAMP, currenttime);
	        database.insert(REWARDSREDEEMEDDB_TABLE, null, args);
		}
	}
	
	public static void populateRewarders(SQLiteDatabase database) {
		Random ran = new Random();
		long currenttime = Calendar.getInstance().getTimeInMillis();
		for (int i = 0; i < 30; i++) {
			ContentValues args = new ContentValues();
			int y = ran.nextInt(100);
	        // Uses the same random id from 1 to 4 as populateRewardsRedeemed, without a payout.
	        args.put(KEY_ADVERTISERID, 1+(y%4));
	        args.put(KEY_AD_TIMESTAMP, currenttime);
	        database.insert(REWARDSDB_TABLE, null, args);
		}
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(AdUnitTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Any upgrade discards every row, including the adunits row; onCreate then seeds that row
		// again with the current time and refills the log tables.
		database.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		database.execSQL("DROP TABLE IF EXISTS " + ADVERTISERDB_TABLE);
		database.execSQL("DROP TABLE IF EXISTS " + ADVERTISERREDEEMEDDB_TABLE);
		database.execSQL("DROP TABLE IF EXISTS " + REWARDSDB_TABLE);
		database.execSQL("DROP TABLE IF EXISTS " + REWARDSREDEEMEDDB_TABLE);
		onCreate(database);

	}	
}
