package braneno.config.bean;

/** The memory-clean screen: on/off, shows a day, every how many unlocks, how long (ms), interval (s). */
public class CleanConfig {
    public boolean isFunctionOpen;
    public int dailyLimit;
    public int probability;
    public long displayTime;
    public long timeInterval;
}
