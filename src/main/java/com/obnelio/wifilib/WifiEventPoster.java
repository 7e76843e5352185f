/*
 * Wraps a state type in a StateEvent and posts it on the default EventBus to registered
 * subscribers.
 */
package com.obnelio.wifilib;

import de.greenrobot.event.EventBus;

public class WifiEventPoster {

	public static void postState(int type) {
		WifiEventHolder.StateEvent state = new WifiEventHolder.StateEvent(type);
		EventBus.getDefault().post(state);
	}
}
