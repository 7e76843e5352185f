/*
 * Delivers an AdMob view for a placement to an AdViewListener. A cached view is handed over at
 * once, while AdmobCacheLoader fetches a replacement for the next call. With no cached view,
 * AdmobLoader loads one and reports through the shared listener. Failures go back to AdManager's
 * loader with retryCount + 1.
 */
package hybrid.modules.admob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import braneno.analytics.Analytics;

import braneno.util.Logger;

import hybrid.AdManager;
import hybrid.AdWrapper;

import hybrid.api.AdViewListener;
import hybrid.api.PlacementKey;

public class AdViewLoader {

	private String adUnitId;
	private int retryCount;
	private Context context;
	private PlacementKey placement;
	private AdViewListener callback;
	private hybrid.api.AdLoadListener fallbackCallback;

	
	public AdViewLoader(Context context,PlacementKey placement,String adUnitId,int retryCount){
		
		this.adUnitId= adUnitId;
		this.retryCount = retryCount;
		this.context = context;
		this.placement = placement;
	}
	
	/**
	 * The callback must be stored first, because the listener reads it, possibly synchronously on
	 * the cached path.
	 */
	public void loadView(AdViewListener callback){
		
		Logger.logInfo("loadView admob");
		
		this.callback = callback;
		
		CachedAdView cachedAdView = AdViewCache.getInstance().getCachedAdView(placement);
		
		if(cachedAdView!=null){
			
			Logger.logInfo("admob have cache");
			
			listener.onAdLoaded(cachedAdView);
			
			// The view just delivered stays in the cache until this refresh succeeds, which then
			// invalidates it.
			new AdmobCacheLoader(context, adUnitId, listener, placement).load();
		}else{
			Logger.logInfo("admob no cache, load");
			new AdmobLoader(context, adUnitId, listener, placement).load();
		}
		
	}
	
	/**
	 * This field initializer runs before the constructor body, so listener is ready when loadView
	 * uses it.
	 */
	private AdLoadListener listener = new AdLoadListener() {
		
		@Override
		public void onAdLoaded(CachedAdView cachedView) {
			View view = cachedView.getView();
						
			if(callback!=null){
				
				// A View can have only one parent. Removing the old parent's children without a
				// layout pass lets the caller attach this view again.
				if(view.getParent()!=null){
					Logger.logInfo("adview parent not null");
					((ViewGroup)view.getParent()).removeAllViewsInLayout();
				}
				
				AdWrapper wrapper = new AdWrapper(view, placement,System.currentTimeMillis());

				callback.onLoaded(wrapper);	
				Analytics.trackEvent("Load_Admob_Adview_Success");
			}else if(fallbackCallback != null ){
				fallbackCallback.onLoaded();
			}

		}
		
		@Override
		public void onAdFailed(int errorCode) {
			Analytics.trackEvent("Load_Admob_Adview_Error");
			// Retries through AdManager with retryCount + 1, taking the loadAdView path when a
			// callback is set and loadAd otherwise.
			if(callback!=null){				
				AdManager.getLoader().loadAdView(context, callback, placement,retryCount+1);
			}else if(fallbackCallback!=null){
				AdManager.getLoader().loadAd(context, fallbackCallback, placement,retryCount+1);
			}else{
				AdManager.getLoader().loadAd(context, null, placement, retryCount+1);
			}
		}
	};
	
	
}
