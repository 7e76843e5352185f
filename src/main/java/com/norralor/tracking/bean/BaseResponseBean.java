/*
 * Holds the ret status string and errorInfo text common to responses.
 */
package com.norralor.tracking.bean;

public class BaseResponseBean {

    public String ret;

    public String errorInfo;
}
