/*
 * Holds one event record whose five string fields are set only through the static factory.
 */
package com.norralor.tracking.bean;

public class Event {

    /**
     * The private constructor forces callers through newEvent.
     */
    private Event() {
    }

    /**
     * The code argument is stored in event_code; the other four arguments map to the fields of the
     * same name.
     */
    public static Event newEvent(String code, String value, String category, String extra, String created) {
        Event event = new Event();
        event.event_code = code;
        event.value = value;
        event.category = category;
        event.extra = extra;
        event.created = created;
        return event;
    }

    public String value;

    public String category;

    public String event_code;

    public String extra;

    public String created;
}
