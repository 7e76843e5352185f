/*
 * Pairs an ad View with the time its load was requested; AdViewCache uses that time for expiry.
 */
package hybrid.modules.admob;

import android.view.View;

public class CachedAdView {
	
	private View view;
	private long timestamp;
	
	public CachedAdView(View view,long timestamp){
		this.view=view;
		this.timestamp=timestamp;
	}
	
	public View getView(){
		return view;
	}
	
	public long getTimestamp(){
		return timestamp;
	}

}
