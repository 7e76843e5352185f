/*
 * Callback from the AdMob loaders, carrying either a ready CachedAdView or an error code.
 */
package hybrid.modules.admob;

public interface AdLoadListener {
	
	public void onAdLoaded(CachedAdView cachedView);
	public void onAdFailed(int errorCode);

}
