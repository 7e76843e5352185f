/*
 * Wraps one Events batch under the JSON key "event".
 */
package com.norralor.tracking.bean;

public class EventBean {

    public Events event;
}
