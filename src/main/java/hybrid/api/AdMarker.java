package hybrid.api;

/**
 * Marker interface.
 */
public interface AdMarker {
}
