/*
 * Holds, for each placement, a RingBuffer of loaded CachedAdView objects in one process-wide map.
 * The loaders store views here. A read returns the first view only while it is younger than
 * AdTimeout, and it drops an expired view on that read.
 */
package hybrid.modules.admob;

import java.util.HashMap;

import braneno.util.Logger;

import hybrid.AdTimeout;
import hybrid.api.PlacementKey;

import hybrid.cache.RingBuffer;

public class AdViewCache {

	private static AdViewCache instance = new AdViewCache();
	private HashMap<PlacementKey,RingBuffer<CachedAdView>> cache;
	
	public AdViewCache(){
		cache = new HashMap<PlacementKey,RingBuffer<CachedAdView>>();
	}
	
	
	public static AdViewCache getInstance(){
		return instance;
	}
	
	public void cacheAdView(PlacementKey placement,CachedAdView view)
	{
		Logger.logInfo("saveAdView");
		RingBuffer<CachedAdView> adBuffer = cache.get(placement);
		if(adBuffer==null){
			adBuffer = new RingBuffer<CachedAdView>(1);
			cache.put(placement, adBuffer);
		}
		
		adBuffer.add(view);
	}
	
	/**
	 * Example: with a timeout T, a view stamped exactly T ago is removed and null is returned. A
	 * missing or empty buffer also returns null.
	 */
	public CachedAdView getCachedAdView(PlacementKey placement)
	{
		RingBuffer<CachedAdView> adsCache = cache.get(placement);
		
		if(adsCache!=null){
			
			Object[] array = adsCache.toArray();
			if(array.length>0){
				
				CachedAdView cachedAdView = (CachedAdView) array[0];
				if(cachedAdView !=null){
					
					long now = System.currentTimeMillis();
					// a cached view stays valid for 45 minutes
					if(now - cachedAdView.getTimestamp()< AdTimeout.getTimeoutMillis()){
						return cachedAdView;
					}else{
						adsCache.remove(cachedAdView);
					}
					
				}
				
			}

		}
		
		return null;
	}
	
	/**
	 * Empties the placement's buffer but keeps its map entry.
	 */
	public void invalidateCache(PlacementKey placement)
	{
		Logger.logInfo("invalidateCache");
		RingBuffer<CachedAdView> adsCache = cache.get(placement);
		if(adsCache != null){
			adsCache.clear();
		}
	}
	
}
