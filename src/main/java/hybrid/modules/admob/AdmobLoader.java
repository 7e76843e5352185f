/*
 * Loads an AdView for a placement on demand. On success it stores the view in AdViewCache and
 * passes it to the listener. On failure it tracks the error code and forwards it through
 * onAdFailed. The remaining AdListener overrides only call super. Callers must construct the
 * loader, then call load.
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

public class AdmobLoader {

	private AdView adView;
	private AdLoadListener listener;
	private PlacementKey placement;
	private long loadStartTime;
		
	/**
	 * The size comes from AdSizeFactory, and the view is built on the application context so it
	 * does not keep an Activity alive.
	 */
	public AdmobLoader(Context context,String admobId,AdLoadListener listener,PlacementKey placement) {
		Logger.logInfo("AdmobLoader");
		Logger.logInfo("admobId"+admobId);
		this.listener = listener;
		this.placement = placement;
		
		Context appContext = context.getApplicationContext();
		
		AdSize size = AdSizeFactory.getInstance().getAdSize(appContext, placement);
		adView = new AdView(appContext);
		adView.setAdSize(size);
		adView.setAdUnitId(admobId);
		adView.setAdListener(new AdListener() {

			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Logger.logInfo("AdmobLoader admob load failed " + errorCode);
				
				Analytics.trackEvent("Load_Admob_Ad_Error_"+errorCode);
				
				// A null listener still gets the failure tracked, but nobody is told.
				if(AdmobLoader.this.listener!=null){
					AdmobLoader.this.listener.onAdFailed(errorCode);
				}
				
			}

			
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Logger.logInfo("AdmobLoader admob loaded");
				
				// Stamped with the request start time, which AdViewCache later compares against
				// AdTimeout.
				CachedAdView cachedAdView = new CachedAdView(AdmobLoader.this.adView,loadStartTime);
				// The view is cached before the listener runs, so the next loadView finds it and
				// takes the refresh path.
				AdViewCache.getInstance().cacheAdView(AdmobLoader.this.placement,cachedAdView);
				
				Analytics.trackEvent("Load_Admob_Ad_Success");
				
				if(AdmobLoader.this.listener!=null){
					AdmobLoader.this.listener.onAdLoaded(cachedAdView);

				}
			}

			
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			
		});
		
	}
	
	
	/**
	 * Starts the request with a registered test device id and records the start time that
	 * onAdLoaded uses.
	 */
	public void load(){
		AdRequest request = new AdRequest.Builder()
        	.addTestDevice("EB923491443A092BF58DA326F37D700B").build();
		adView.loadAd(request);
		Analytics.trackEvent("Request_Admob_Placement_"+placement.getKey());
		loadStartTime = System.currentTimeMillis();
	}
	
}
