package braneno.config.bean;

/** The charging screen: on/off and the least time between two shows (s). */
public class BatteryConfig {
    public boolean isFunctionOpen;
    public long timeInterval;
}
