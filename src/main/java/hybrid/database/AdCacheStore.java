/*
 * Keeps ad records and conversion records in two SQLite tables, adinfos and conversionInfo, behind
 * one process-wide instance. The constructor opens the database once through DatabaseHelper. If
 * that fails, every method does nothing, and the two getters return null. Ads are keyed by cid and
 * conversions by uid. The save methods query for an existing row, then update it or insert a new
 * one. removeStaleAds reads the current ads through getCachedAds before deleting. Exceptions are
 * logged and never rethrown.
 */
package hybrid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import braneno.util.AppInfo;

import braneno.util.Logger;

import hybrid.modules.pubnative.database.PubnativeAdInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AdCacheStore {

	/**
	 * Created on the first getInstance call; the context argument of later calls is ignored.
	 */
	private static AdCacheStore instance;
	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper helper;
	
	public static AdCacheStore getInstance(Context context){
		
		if(instance==null){
			instance = new AdCacheStore(context);
		}
		
		return instance;
		
	}
	
	public AdCacheStore(Context context) {
		// Holding the application context keeps the singleton from retaining an Activity.
		this.context = context.getApplicationContext();
		try {
			
			if (helper == null) {
				helper = DatabaseHelper.getInstance(context);

			}

			// If opening throws, database stays null, and the null checks in every method turn
			// them into no-ops.
			if (database == null) {
				database = helper.getReadableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
/**
 * Returns cached ads whose package_name is not installed, in query order, up to maxSize; -1 means
 * no limit. The limit is checked only after an add, so maxSize 0 behaves like -1. Example: maxSize
 * 2 with rows A (installed), B, C, D returns B and C. It returns null only when the database is
 * missing; otherwise it returns a list, which is empty when there are no rows.
 */
public List<PubnativeAdInfo> getCachedAds(int maxSize) {
		
		List<PubnativeAdInfo> result = null;
		
		if (database != null) {
			result = new ArrayList<PubnativeAdInfo>();
			// The installed-package set is fetched once per call and checked for every row.
			HashSet<String> installedPackages = AppInfo.getInstalledPackages(context);
			
			Cursor cursor = null;
			try {
				cursor = database.query("adinfos", new String[] { "*" }, null, null, null, null, null,
						null);

				if (cursor != null && cursor.getCount() > 0) {

					cursor.moveToFirst();

					// Both branches advance the cursor; a branch that skipped moveToNext would
					// loop on the same row forever.
					while ((!cursor.isAfterLast())) {
						
						String pkgName = cursor.getString(cursor.getColumnIndex("package_name"));
						Logger.logInfo(pkgName);
						if(!installedPackages.contains(pkgName)){
							PubnativeAdInfo bean = new PubnativeAdInfo();

							bean.title = cursor.getString(cursor.getColumnIndex("title"));

							bean.description = cursor.getString(cursor.getColumnIndex("description"));

							bean.clickUrl = cursor.getString(cursor.getColumnIndex("click_url"));

							bean.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));

							bean.bannerUrl = cursor.getString(cursor.getColumnIndex("banner_url"));

							bean.ctaText = cursor.getString(cursor.getColumnIndex("cta_text"));

							bean.points = cursor.getString(cursor.getColumnIndex("points"));
							
							bean.impressionUrl = cursor.getString(cursor.getColumnIndex("impression_url"));

							bean.revenueModel = cursor.getString(cursor.getColumnIndex("revenue_model"));

							bean.cid = cursor.getString(cursor.getColumnIndex("cid"));
							
							bean.packageName = cursor.getString(cursor.getColumnIndex("package_name"));

							result.add(bean);
							cursor.moveToNext();

							if (maxSize != -1 && maxSize == result.size()) {
								break;
							}
						}else{
							Logger.logInfo("is installed");
							cursor.moveToNext();
						}
						
						
					}

					// This count covers every row, including rows skipped because their package is
					// installed.
					Logger.logInfo("getCacheAdData CursorCount: " + cursor.getCount());

				}
			} catch (Exception e) {
				
				// Ads collected before the exception are still returned.
				Logger.logDebug(e);
				
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			Logger.logTagged("the data is:", result);
		}
		return result;
	}
	
	
	/**
	 * Upserts one ad by cid. The existence check and the write run in one transaction, so they are
	 * committed together. If rows with this cid already exist, every one of them is overwritten.
	 */
	public void saveAd(PubnativeAdInfo entry)
	{
		Logger.logInfo("updateAdToDatabase");
		Logger.logInfo(entry.getTitle());
		if (database != null) {
			try {

				database.beginTransaction();
				
				Cursor cursor = database.query("adinfos", new String[] { "*" }, "cid=?", new String[] { entry.cid }, null, null, null);
				
				boolean exists = false;
				if(cursor != null && cursor.getCount() > 0){
					exists = true;
				}
				
				if(cursor!=null){
					cursor.close();
				}
				
				ContentValues values =new ContentValues();
				values.put("title", entry.title);
				values.put("description", entry.description);
				values.put("click_url", entry.clickUrl);
				values.put("banner_url", entry.bannerUrl);
				values.put("icon_url", entry.iconUrl);
				values.put("cta_text", entry.ctaText);
				values.put("points", entry.points);
				values.put("impression_url", entry.impressionUrl);
				values.put("revenue_model", entry.revenueModel);
				values.put("package_name", entry.packageName);
				values.put("cid", entry.cid);
				if(exists){
					database.update("adinfos", values, "cid =? ", new String[]{entry.cid});
				}else{
					database.insert("adinfos", null, values);
					Logger.logInfo("insert ad database");
				}
				
				// Reached only when no exception occurred; without this mark, endTransaction rolls
				// the write back.
				database.setTransactionSuccessful();

			} catch (Exception e) {
				Logger.logDebug(e);
			} finally {
				database.endTransaction();
			}

		}
	}
	
	/**
	 * Removes every row carrying the entry's cid; the count is only logged.
	 */
	public void deleteAd(PubnativeAdInfo entry){
		
		if(database!=null){
			try{
				
				int rowNumber = database.delete("adinfos", "cid=?", new String[]{entry.cid});
				Logger.logError("rowNumber: " + rowNumber);

			}catch(Exception e){
				Logger.logDebug(e);
			}
		}
	
	}
	
	/**
	 * Deletes cached ads whose cid is not in newAds. An empty list removes every returned cached
	 * ad; null does nothing. Rows for installed packages are never returned by getCachedAds, so
	 * they are never deleted here.
	 */
	public void removeStaleAds(List<PubnativeAdInfo> newAds)
	{
		if(newAds != null){
			if(database!=null){
				
				// -1 lists every cached ad whose package is not installed.
				List<PubnativeAdInfo> caches = getCachedAds(-1);
			
				HashSet<String> set = new HashSet<String>();
				for(int i=0;i<newAds.size();i++){
					set.add(newAds.get(i).cid);
				}
								
				try {

					// Example: cached cids {a, b, c} and new cids {b, d}; rows a and c are
					// deleted, and d is not inserted here. A failure rolls back all deletes.
					database.beginTransaction();

					for(int i=0;i<caches.size();i++){
						
						PubnativeAdInfo ad = caches.get(i);
						if(!set.contains(ad.cid)){
							database.delete("adinfos", "cid=?", new String[] { ad.cid });
						}
						
					}				
					database.setTransactionSuccessful();

				} catch (Exception e) {
					Logger.logDebug(e);
				} finally {
					database.endTransaction();
				}

			}
			
		}
				
	}
	
	/**
	 * Reads up to limit conversion rows (-1 for all) into ConversionBean objects, with the same
	 * limit rule as getCachedAds. Returns null only when the database is missing.
	 */
	public List<ConversionBean> getCachedConversions(int limit){
		
		List<ConversionBean> result = null;
		if (database != null) {
			result = new ArrayList<ConversionBean>();
			Cursor cursor = null;
			try {
				database.beginTransaction();
				
				cursor = database.query("conversionInfo", new String[] { "*" }, null, null, null, null, null,
						null);

				if (cursor != null && cursor.getCount() > 0) {

					cursor.moveToFirst();
					while ((!cursor.isAfterLast())) {
						
						ConversionBean bean = new ConversionBean();
						
						// The title column holds the package name, matching how saveConversion
						// writes it.
						bean.packageName = cursor.getString(cursor.getColumnIndex("title"));
						
						bean.uid = cursor.getString(cursor.getColumnIndex("uid"));
						
						bean.type = cursor.getString(cursor.getColumnIndex("type"));
	
						result.add(bean);
						cursor.moveToNext();
						if (limit != -1 && limit == result.size()) {
							break;
						}
					}


				}
			} catch (Exception e) {
				Logger.logDebug(e);
				
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
					
					database.endTransaction();
				} catch (Exception e) {
					Logger.logDebug(e);
				}
				
			}

			Logger.logTagged("the data is:", result);
			
		}
		
		return result;
		
	}
	
	/**
	 * Upserts one conversion by uid. Unlike saveAd, it runs no transaction, so the existence check
	 * and the write are separate statements.
	 */
	public void saveConversion(ConversionBean conversion){
		
		if(database!=null){
			Logger.logInfo("updateConversionToDatabase");
			try{
				Cursor cursor = database.query("conversionInfo", new String[] { "*" }, "uid=?", new String[] { conversion.uid }, null, null, null);
				
				boolean exists = false;
				
				if(cursor != null && cursor.getCount() > 0){
					exists = true;
				}
				
				if(cursor!=null){
					cursor.close();
				}
				
				ContentValues values =new ContentValues();
				// The package name is stored in the title column.
				values.put("title", conversion.packageName);
				values.put("uid", conversion.uid);
				values.put("type", conversion.type);
				
				if(exists){
					
					Logger.logInfo("update ad database");

					database.update("conversionInfo", values, "uid =? ", new String[]{conversion.uid});
				}else{
					
					database.insert("conversionInfo", null, values);
					
				}
			
			}catch(Exception e){
				Logger.logDebug(e);
			}
		}
	}
	
	/**
	 * Deletes every conversion row with this uid; the count is only logged.
	 */
	public void deleteConversion(ConversionBean conversion){
		
				
		Logger.logInfo("removeConversionData");
		if(database!=null){
			try{
				
			int rowNumber=database.delete("conversionInfo", "uid=?", new String[]{conversion.uid});
			Logger.logError("rowNumber: " + rowNumber);
			}catch(Exception e){
				Logger.logDebug(e);
			}
		}
	
	}
	


}
