package braneno.config.bean;

import java.util.Map;

/** Per-placement ad settings by placement key. */
public abstract class BaseAdConfigBean {
    protected transient Map<String, AdConfigInfo> configMap;

    public abstract Map<String, AdConfigInfo> getConfigMap();
}
