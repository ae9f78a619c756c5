/*
 * Models one broadcast show: its times, thumbnail, products and a nested set of stream URLs,
 * filled by Gson or by the constructor. The stream URLs hold one HTTP playlist URL plus RTSP and
 * HTTP MP4 entries keyed "500", "800" and "1200", and getStreamUrlHttp_mp4Adaptive picks among the
 * HTTP MP4 ones by ConnectivityUtil's network speed class. isLive, isPast and isFuture check the
 * start and end times against now through DateUtil, with the live window opening
 * OFFSET_START_MILLIS early.
 */
package com.welmeren.android.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.welmeren.android.util.ConnectivityUtil;
import com.welmeren.android.util.DateUtil;

import java.util.Date;

public class Show {

    public static final long OFFSET_START_MILLIS = 3 * 60 * 1000; // 3 minutes before the show begins

    /**
     * Zero, so the live window closes exactly at the end time.
     */
    public static final long OFFSET_END_MILLIS = 0;

    @SerializedName("showId")
    private String code;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("streamurl")
    private StreamUrl streamUrl;

    @SerializedName("imagethumbnail")
    private String thumbUrl;

    @SerializedName("showstarttime")
    private Date date_start;

    @SerializedName("showendtime")
    private Date date_end;

    @SerializedName("items")
    private Product[] products;



    /**
     * Only the 500 slot of each MP4 set gets a URL; the 800 and 1200 slots are set to empty
     * strings.
     */
    public Show(String code, String title, String description, String streamUrl_http_m3u, String streamUrl_rtsp_mp4_500, String streamUrl_http_mp4_500, String imageThumbnailUrl, Date dateStartTime, Date dateEndTime, Product[] products) {
        this.code = code;
        this.title = title;
        this.description = description;
        this.streamUrl = new StreamUrl(streamUrl_http_m3u, new AdaptiveStream(streamUrl_rtsp_mp4_500, "", ""), new AdaptiveStream(streamUrl_http_mp4_500, "", ""));
        this.thumbUrl = imageThumbnailUrl;
        this.date_start = dateStartTime;
        this.date_end = dateEndTime;
        this.products = products;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gives the HTTP playlist URL whatever the network speed.
     */
    public String getStreamUrlAdaptive(Context context) {
        return getStreamUrlHttp_m3u();
    }

    /**
     * Always the 500 RTSP entry, whatever the network speed.
     */
    public String getStreamUrlRtsp_mp4Adaptive(Context context) {
        return streamUrl.rtsp_mp4.s500;
    }

    /**
     * Any speed class other than LOW, MEDIUM or HIGH yields null. For shows built with the
     * constructor, 800 and 1200 yield an empty string.
     */
    public String getStreamUrlHttp_mp4Adaptive(Context context) {

        int speedClass = ConnectivityUtil.getNetworkSpeedClass(context);
        String streamUrl = null;

        if (speedClass == ConnectivityUtil.CONN_SPEED_CLASS_HIGH) streamUrl = this.streamUrl.http_mp4.s1200;
        else if (speedClass == ConnectivityUtil.CONN_SPEED_CLASS_MEDIUM) streamUrl = this.streamUrl.http_mp4.s800;
        else if (speedClass == ConnectivityUtil.CONN_SPEED_CLASS_LOW) streamUrl = this.streamUrl.http_mp4.s500;

        return streamUrl;
    }

    /**
     * Writes into the existing stream objects, so streamUrl and its rtsp_mp4 must already be
     * non-null; the constructor ensures that, a Gson-built show only if its JSON has them.
     */
    public void setStreamUrlRtsp_mp4(String rtsp_mp4_stream_url) {
        this.streamUrl.rtsp_mp4.s500 = rtsp_mp4_stream_url;
    }

    public String getStreamUrlHttp_m3u() {
        return streamUrl.http_m3u;
    }

    public void setStreamUrlHttp_m3u(String http_m3u_stream_url) {
        this.streamUrl.http_m3u = http_m3u_stream_url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Date getDateStart() {
        return date_start;
    }

    public void setDateStart(Date startTime) {
        this.date_start = startTime;
    }

    public Date getDateEnd() {
        return date_end;
    }

    public void setDateEnd(Date endTime) {
        this.date_end = endTime;
    }

    public Product[] getProducts() {
        return products;
    }

    public void setProducts(Product[] products) {
        this.products = products;
    }

    /**
     * Both dates must be non-null. A show from 20:00 to 21:00 counts as live from 19:57 through
     * 21:00, since only the start is moved.
     */
    public boolean isLive() {
        // return true if now is within the start and end time of the show
        Date aboutstart = new Date(date_start.getTime() - OFFSET_START_MILLIS);
        Date aboutend = new Date(date_end.getTime() + OFFSET_END_MILLIS);
        return DateUtil.isNow(aboutstart, aboutend);
    }

    /**
     * An empty m3u string counts the same as a missing one.
     */
    public boolean isVOD() {
        // if no m3u is supplied then assume the show is not VOD
        return streamUrl != null && streamUrl.http_m3u != null && !streamUrl.http_m3u.equals("");
    }

    public boolean isPast() {
        // return true if now is after the show ends
        return DateUtil.isPast(date_end);
    }

    public boolean isFuture() {
        // return true if now is before the show begins
        return DateUtil.isFuture(date_start);
    }

    /**
     * Overloads Object.equals with a Show parameter, so it applies only when called with a
     * Show-typed argument. Shows with a null code never match, even each other.
     */
    public boolean equals(Show otherShow) {
        // using code as unique identifier
        return getCode() != null && otherShow != null && getCode().equals(otherShow.getCode());
    }

    public class StreamUrl {

        @SerializedName("http_m3u")
        private String http_m3u;

        @SerializedName("rtsp_mp4")
        private AdaptiveStream rtsp_mp4;

        @SerializedName("http_mp4")
        private AdaptiveStream http_mp4;

        public StreamUrl(String http_m3u, AdaptiveStream rtsp_mp4, AdaptiveStream http_mp4) {
            this.http_m3u = http_m3u;
            this.rtsp_mp4 = rtsp_mp4;
            this.http_mp4 = http_mp4;
        }
    }

    /**
     * One URL per "500", "800" and "1200" key; the HTTP MP4 choice maps high speed to 1200, medium
     * to 800 and low to 500.
     */
    public class AdaptiveStream {

        @SerializedName("500")
        private String s500;

        @SerializedName("800")
        private String s800;

        @SerializedName("1200")
        private String s1200;

        public AdaptiveStream(String s500, String s800, String s1200) {
            this.s500 = s500;
            this.s800 = s800;
            this.s1200 = s1200;
        }
    }
}
