package braneno.config.bean;

/** One placement: open or closed, its card, how many ads, and the ad sources to try in order. */
public class AdConfigInfo {
    public boolean open_status;
    public int card_id;
    public int num;
    public Flow[] flows;

    public static class Flow {
        public String key;
        public String type;
    }
}
