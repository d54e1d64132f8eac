/*
 * Holds the server base address and two endpoint URLs built by appending paths to it.
 */
package com.easemob.easeui.http;

public class EIService {

    public static final String BASE_URL = "https://203.0.113.10:806";
    public static final String GetUserinfoFromEasemobUrl = BASE_URL+ "/AntWithPig/Easemob/GetUserinfoFromEasemob";
    public static final String GetUploadPolicyUrl = BASE_URL + "/AntWithPig/Common/GetUploadPolicy";
}
