/*
 * Stand-in for Fast Android Networking, which no registry here serves. Only the calls this app makes
 * are here: post(url) with a JSON body and headers, answered as a JSONObject.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static void initialize(Context context) {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
