package hybrid.api;

/**
 * Api for access ad placement key.
 */
public interface PlacementKey {
     /**
      * The returned string must match a key in the hybrid config's placement map.
      */
     String getKey();
}
