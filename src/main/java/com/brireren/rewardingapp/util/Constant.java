/*
 * Holds endpoint URLs for the app's backend and the YouTube Data API. The endpoints are joined to
 * URL when the class loads, so the api.url property must be set before first use, and later
 * changes to URL do not reach them.
 */
package com.brireren.rewardingapp.util;

public class Constant {
    /**
     * The base must end with a slash, because each endpoint appends a bare file name.
     */
    public static String URL=System.getProperty("api.url", "https://backend.example/rewards/API/");
    public static String ADD_COMPAIN=URL+"insert_video.php";
    public static String MY_COMPAIN=URL+"video_user.php";
    public static String GET_COMPAIN=URL+"video_type.php";
    public static String INSERT_USER=URL+"insert_user.php";
    public static String UPDATE_VIEWS=URL+"update_views.php";
    public static String UPDATE_COINS=URL+"update_coins.php";
    public static String CHECK_USER=URL+"fetch_user.php";
    public static String YOUTUBE_API=System.getProperty("youtube.api", "https://www.googleapis.com/youtube/v3/");

}
