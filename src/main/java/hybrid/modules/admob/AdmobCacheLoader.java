/*
 * Loads a fresh AdView for a placement only to refill AdViewCache. It never calls its listener. On
 * success it replaces the placement's cached view with the new one. On failure it only logs, so
 * the existing cached view remains.
 */
package hybrid.modules.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import braneno.analytics.Analytics;

import braneno.util.Logger;

import hybrid.api.PlacementKey;

public class AdmobCacheLoader {

	private AdView adView;
	private AdLoadListener listener;
	private PlacementKey placement;
	private long loadStartTime;
	
	public AdmobCacheLoader(Context context,String admobId,AdLoadListener listener,PlacementKey placement) {
		Logger.logInfo("AdmobCacheLoader");
		Logger.logInfo("admobId"+admobId);
		this.listener = listener;
		this.placement = placement;
		
		// Using the application context means the AdView does not hold an Activity.
		Context appContext = context.getApplicationContext();
		
		AdSize size = AdSizeFactory.getInstance().getAdSize(appContext, placement);
		adView = new AdView(appContext);
		adView.setAdSize(size);
		adView.setAdUnitId(admobId);
		adView.setAdListener(new AdListener()  {
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				super.onAdLoaded();
				Logger.logInfo("admob cache onAdFailedToLoad");
			}
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Logger.logInfo("admob cache  loaded");
				//just re cache and reuse view
				AdViewCache.getInstance().invalidateCache(AdmobCacheLoader.this.placement);
				// The timestamp is the request start, so a view's age counts from when loading
				// began.
				CachedAdView cachedAdView = new CachedAdView(AdmobCacheLoader.this.adView,loadStartTime);
				AdViewCache.getInstance().cacheAdView(AdmobCacheLoader.this.placement,cachedAdView);
			}
		});
		
	}
	
	
	/**
	 * Builds a request that includes a registered test device id, starts the load, and tracks the
	 * request by placement key.
	 */
	public void load(){
		AdRequest request = new AdRequest.Builder()
        	.addTestDevice("EB923491443A092BF58DA326F37D700B").build();
		
		adView.loadAd(request);
		Analytics.trackEvent("Request_Admob_Placement_"+placement.getKey());
		
		// This is assigned after loadAd returns, and onAdLoaded reads it, so it relies on the
		// callback arriving after load() finishes.
		loadStartTime = System.currentTimeMillis();
	}
	
}
