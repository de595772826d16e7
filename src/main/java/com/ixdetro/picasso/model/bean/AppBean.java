/*
 * Holds one downloadable app; its id names the apk file on disk.
 */
package com.ixdetro.picasso.model.bean;

public class AppBean {
    public String apkURL;
    public String name;
    public String id;
    public String installType;
}
