/*
 * Gson target for the promotions response: a status string and a list of ads, each with text,
 * image and click URLs, tracking beacons and app details. Field names must match the JSON keys.
 */
package hybrid.modules.pubnative.database;

import java.util.List;

public class PubNativeBean {

    public List<PubnativeAd> ads;
    public String status;

    public class PubnativeAd {
        public String type;
        public String title;
        public String description;
        public String click_url;
        public String cta_text;
        public String icon_url;
        public String banner_url;
        public String cid;
        public String points;
        public String revenue_model;
        public List<Beacon> beacons;
        public AppDetail app_details;

    }

    public class AppDetail {
        public String store_id;
    }

    public class Beacon {
        public String type;
        public String url;
    }

}
