/*
 * Wraps the adunitdata database for ad bookkeeping. It holds one row with ads and rewards values,
 * plus four event logs of advertiser id and timestamp, two of which also keep a payout. Callers
 * must call open() before any insert, update or query and close() afterwards; the listeners do
 * this around each single insert. Fetch methods return cursors that the caller owns and closes.
 * The log fetches order rows newest first by timestamp only, so rows that share a timestamp, like
 * the seeded ones, come back in no set order.
 */
package elite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class AdUnitDbAdapter {
		
	        private Context context;
	        /**
	         * Null until open(), so every method except the constructor and open() throws
	         * NullPointerException if called before it.
	         */
	        private SQLiteDatabase db;
	        private AdUnitDatabaseHelper dbHelper;
	        
	        public AdUnitDbAdapter(Context context) {
	                this.context = context;
	        }
	        
	        public AdUnitDbAdapter open() throws SQLException {
	                // Each open() builds a new helper, and getWritableDatabase creates the tables
	                // through AdUnitTable.onCreate on first use or upgrades them when the stored
	                // version is older.
	                dbHelper = new AdUnitDatabaseHelper(context);
	                db = dbHelper.getWritableDatabase();
	                return this; 
	        }
	        
	        public void close() {
	                // Closing the helper closes the database it opened, so cursors fetched through
	                // this adapter should be closed first.
	                dbHelper.close();
	        }
	        
	        //advertisers
	        //timestamp, advertiserid
	        public boolean insertAdvertiser(int advertiserID) {
	                ContentValues initialValues = new ContentValues();
	                initialValues.put(AdUnitTable.KEY_ADVERTISERID, advertiserID);
	                initialValues.put(AdUnitTable.KEY_AD_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
	                // SQLiteDatabase.insert returns the new row id or -1 on failure, and
	                // autoincrement ids start at 1, so > 0 means the row was written; the
	                // timestamp is wall-clock milliseconds at the time of the call.
	                return db.insert(AdUnitTable.ADVERTISERDB_TABLE, null, initialValues) > 0;
	        }
	        
	        //rewarders
	        //timestamp, advertiserid
	        public boolean insertRewarder(int advertiserID) {
	            ContentValues initialValues = new ContentValues();
	            initialValues.put(AdUnitTable.KEY_ADVERTISERID, advertiserID);
	            initialValues.put(AdUnitTable.KEY_AD_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
	            return db.insert(AdUnitTable.REWARDSDB_TABLE, null, initialValues) > 0;
	        }
	        
	        //advertisers redeemed
	        //timestamp, advertiserid, payout
	        public boolean insertAdvertiserRedeemed(int advertiserID, int payout) {
	            ContentValues initialValues = new ContentValues();
	            initialValues.put(AdUnitTable.KEY_ADVERTISERID, advertiserID);
	            initialValues.put(AdUnitTable.KEY_AD_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
	            // The payout is stored as given; TrialPayHandler passes the withdrawn balance.
	            initialValues.put(AdUnitTable.KEY_AD_PAYOUT, payout);
	            return db.insert(AdUnitTable.ADVERTISERREDEEMEDDB_TABLE, null, initialValues) > 0;
	        }
	        
	        //rewards redeemed
	        //timestamp, advertiserid, payout
	        public boolean insertRewardRedeemed(int advertiserID, int payout) {
	            ContentValues initialValues = new ContentValues();
	            initialValues.put(AdUnitTable.KEY_ADVERTISERID, advertiserID);
	            initialValues.put(AdUnitTable.KEY_AD_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
	            initialValues.put(AdUnitTable.KEY_AD_PAYOUT, payout);
	            // The row has the same shape as in insertAdvertiserRedeemed but goes to the
	            // rewards_redeemed table.
	            return db.insert(AdUnitTable.REWARDSREDEEMEDDB_TABLE, null, initialValues) > 0;
	        }

	        
	        //update of adunits
	        public boolean updateAds(long rowId, long ads) {
	                ContentValues args = new ContentValues();
	                args.put(AdUnitTable.KEY_ADS, ads);
	                // rowId is concatenated into the WHERE clause, and the method returns true
	                // only if at least one row matched; the id to pass is the one read back
	                // through fetchAllAdUnits.
	                return db.update(AdUnitTable.DB_TABLE, args, AdUnitTable.KEY_ROWID + "=" + rowId, null) > 0;
	        }
	        
	        public boolean updateRewards(long rowId, long rewards) {
	                ContentValues args = new ContentValues();
	                args.put(AdUnitTable.KEY_REWARDS, rewards);
	                // ads and rewards are updated separately, so either one can change without
	                // rewriting the other.
	                return db.update(AdUnitTable.DB_TABLE, args, AdUnitTable.KEY_ROWID + "=" + rowId, null) > 0;
	        }
	        
	        public Cursor fetchAllAdUnits() {
	                // No filter or ORDER BY is used; this returns every row of adunits, and
	                // onCreate seeds exactly one.
	                return db.query(AdUnitTable.DB_TABLE, new String[] {AdUnitTable.KEY_ROWID, AdUnitTable.KEY_ADS,
	                		AdUnitTable.KEY_REWARDS},
	                        null, null, null, null, null);
	        }
	        
	        //advertisers
	        public Cursor fetchAllAdvertiserAdUnits() {
	        	//newest first
	                return db.query(AdUnitTable.ADVERTISERDB_TABLE, new String[] {AdUnitTable.KEY_ROWID, AdUnitTable.KEY_ADVERTISERID,
	                		AdUnitTable.KEY_AD_TIMESTAMP}, null, null, null, null, AdUnitTable.KEY_AD_TIMESTAMP + " DESC");
	        }
	        
	        //advertisers_redeemed
	        public Cursor fetchAllAdvertiserRedeemedAdUnits() {
	        	//newest first
	                return db.query(AdUnitTable.ADVERTISERREDEEMEDDB_TABLE, new String[] {AdUnitTable.KEY_ROWID, 
	                		AdUnitTable.KEY_ADVERTISERID, AdUnitTable.KEY_AD_TIMESTAMP,
	                		AdUnitTable.KEY_AD_PAYOUT}, null, null, null, null, AdUnitTable.KEY_AD_TIMESTAMP + " DESC");
	        }
	        
	        //rewarders
	        public Cursor fetchAllRewarderAdUnits() {
	        	//newest first
	                return db.query(AdUnitTable.REWARDSDB_TABLE, new String[] {AdUnitTable.KEY_ROWID,
	                		AdUnitTable.KEY_ADVERTISERID, AdUnitTable.KEY_AD_TIMESTAMP}, 
	                		null, null, null, null, AdUnitTable.KEY_AD_TIMESTAMP + " DESC");
	        }
	        
	        //rewards_redeemed
	        public Cursor fetchAllRewardsRedeemedAdUnits() {
	        	//newest first
	                return db.query(AdUnitTable.REWARDSREDEEMEDDB_TABLE, new String[] {AdUnitTable.KEY_ROWID, 
	                		AdUnitTable.KEY_ADVERTISERID, AdUnitTable.KEY_AD_TIMESTAMP, AdUnitTable.KEY_AD_PAYOUT}, 
	                		null, null, null, null, AdUnitTable.KEY_AD_TIMESTAMP + " DESC");
	        }
	}
