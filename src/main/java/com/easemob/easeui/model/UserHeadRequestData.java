/*
 * Pairs a head image URL with a BaseAdapter; both are plain fields, null until their setters are
 * called.
 */
package com.easemob.easeui.model;

import android.widget.BaseAdapter;

public class UserHeadRequestData {

    private String headURL;

    private BaseAdapter adapter;


    public String getHeadURL() {
        return headURL;
    }

    public void setHeadURL(String headURL) {
        this.headURL = headURL;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }
}
