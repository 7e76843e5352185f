/*
 * Picks the AdMob AdSize for a placement by comparing its key with HybridAdPlacement names. Most
 * sizes are the screen width minus a margin.
 */
package hybrid.modules.admob;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import braneno.util.AppInfo;

import hybrid.HybridAdPlacement;

import hybrid.api.PlacementKey;

public class AdSizeFactory {

	private static AdSizeFactory instance = new AdSizeFactory();
	
	public AdSizeFactory(){
		
	}
	
	public static AdSizeFactory getInstance(){
		return instance;
	}
	
	/**
	 * Example: with a screen width of 360, clean_ad gives 340x165, battery_ad and tools_ad give
	 * 300x250, and floating_ad and inapp_ad give 350x300.
	 */
	public AdSize getAdSize(Context context,PlacementKey placement){
		if(placement.getKey().equals(HybridAdPlacement.clean_ad.toString())){
			return new AdSize(AppInfo.getScreenWidth(context)-20, 165);
		}else if(placement.getKey().equals(HybridAdPlacement.battery_ad.toString())){
			return new AdSize(AppInfo.getScreenWidth(context)-60, 250);
		}else if(placement.getKey().equals(HybridAdPlacement.floating_ad.toString())){
			return new AdSize(AppInfo.getScreenWidth(context)-10, 300);
		}else if(placement.getKey().equals(HybridAdPlacement.inapp_ad.toString())){
			return new AdSize(AppInfo.getScreenWidth(context)-10, 300);
		}else if(placement.getKey().equals(HybridAdPlacement.icon_ad.toString())){
			return new AdSize(40, 40);
		}else if(placement.getKey().equals(HybridAdPlacement.tools_ad.toString())){
			return new AdSize(AppInfo.getScreenWidth(context)-60, 250);
		}
		
		// Any key not matched above, including null-free unknown keys, gets 320x50.
		return new AdSize(320, 50);
	}
	
}
