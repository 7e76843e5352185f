package braneno.config.bean;

/** A config section no code reads yet. */
public class FloatingAdConfig {
}
