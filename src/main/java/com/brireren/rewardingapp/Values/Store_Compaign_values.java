/*
 * Plain holder for one campaign entry; every value, counts and costs included, is kept as a
 * String. Its field names match the keys that the download test reads from User-Videos entries:
 * type, video_url, title, icon_url, user_id, views and total_coins_cost.
 */
package com.brireren.rewardingapp.Values;

public class Store_Compaign_values {
    /**
     * This field has a getter but no setter, so it is assigned through the public field.
     */
    public String key;
    public String type;
    public String subscribe;
    public String video_url;
    public String user_id;
    public String views;
    public String minutes;
    public String total_coins_cost;
    public String web_url;
    public String title;
    public String icon_url;

    public String getKey() {
        return key;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getTotal_coins_cost() {
        return total_coins_cost;
    }

    public void setTotal_coins_cost(String total_coins_cost) {
        this.total_coins_cost = total_coins_cost;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * No-argument constructor; every field starts as null until it is set.
     */
    public Store_Compaign_values() {
    }
}
