/*
 * Adds the uid returned by the server to the common status fields.
 */
package com.norralor.tracking.bean;

public class ResponseBean extends BaseResponseBean {

    public Long uid;
}
