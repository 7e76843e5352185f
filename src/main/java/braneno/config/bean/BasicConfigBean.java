package braneno.config.bean;

/** The sections every SDK config offers; a section missing from the JSON is null. */
public abstract class BasicConfigBean {

    public abstract BaseAdConfigBean getAdConfig();

    public abstract CleanConfig getCleanConfig();

    public abstract BatteryConfig getBatteryConfig();

    public abstract DefenderConfig getDefenderConfig();

    public abstract FloatingAdConfig getFloatingAdConfig();

    public abstract FloatingIconConfig getFloatingIconConfig();
}
