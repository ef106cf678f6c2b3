/*
 * Plain holder whose fields UpdateClient.request posts as channel, lang, nation, app, extra, pid,
 * uid and ver.
 */
package me.pridaria.smartcleaner.mini.update;

/**
 * Who asks for updates; posted with the request.
 */
public class ClientInfo {
    public String channel;
    public String language;
    public String country;
    public String appName;
    public String extra;
    public String product;
    public String uuid;
    public String versionName;
}
