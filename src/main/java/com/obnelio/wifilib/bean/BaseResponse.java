package com.obnelio.wifilib.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Base for responses; every subclass inherits ret.
 */
public class BaseResponse {
    @SerializedName("ret")
    public String ret;
}
