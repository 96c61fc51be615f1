/* Stand-in for Naver's Glink cafe SDK, which cannot be had here: there is no cafe service, so its home and
   its image and video post screens are one plain activity (GlinkActivity). Its floating widget has no view
   here; what a user does with it is the static methods at the end, which call the listeners as the SDK would. */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Glink {

    private static final String TAG = "Glink";

    public interface OnPostedArticleListener {
        void onPostedArticle(int articleId, int cafeId, int menuId);
    }

    public interface OnPostedCommentListener {
        void onPostedComment(int commentId);
    }

    public interface OnVotedListener {
        void onVoted(int voteId);
    }

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String videoPath);
    }

    /** The cafe given to init; 0 until then. */
    public static int cafeId;
    public static boolean useScreenshot, useVideoRecord;
    private static int articles;
    private static OnPostedArticleListener articleListener;
    private static OnPostedCommentListener commentListener;
    private static OnVotedListener votedListener;
    private static OnWidgetScreenshotClickListener screenshotListener;
    private static OnRecordFinishListener recordListener;

    public static void init(Activity activity, String clientId, String clientSecret, int id) {
        Log.d(TAG, "init cafe " + id + " client " + clientId);
        cafeId = id;
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
        useVideoRecord = use;
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
        useScreenshot = use;
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
        articleListener = listener;
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener listener) {
        commentListener = listener;
    }

    public static void setOnVotedListener(OnVotedListener listener) {
        votedListener = listener;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotListener = listener;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        recordListener = listener;
    }

    public static void startHome(Activity activity) {
        start(activity, "home", null);
    }

    public static void startImageWrite(Activity activity, String imageUri) {
        start(activity, "image", imageUri);
    }

    public static void startVideoWrite(Activity activity, String videoPath) {
        start(activity, "video", videoPath);
    }

    private static void start(Activity activity, String screen, String path) {
        if (cafeId == 0) {
            Log.e(TAG, "not initialized, " + screen + " not opened");
            return;
        }
        Log.d(TAG, "open " + screen + " " + path);
        activity.startActivity(new Intent(activity, GlinkActivity.class).putExtra(GlinkActivity.EXTRA_SCREEN, screen)
                .putExtra(GlinkActivity.EXTRA_CAFE_ID, cafeId).putExtra(GlinkActivity.EXTRA_PATH, path));
    }

    /** The user taps the widget's screenshot button (the widget shows it only after init, with screenshots on). */
    public static void clickWidgetScreenshot() {
        Log.d(TAG, "widget screenshot click");
        if (cafeId != 0 && useScreenshot && screenshotListener != null) {
            screenshotListener.onScreenshotClick();
        }
    }

    /** The widget's recording stops, leaving the video at videoPath (only after init, with recording on). */
    public static void finishRecording(String videoPath) {
        Log.d(TAG, "record finished " + videoPath);
        if (cafeId != 0 && useVideoRecord && recordListener != null) {
            recordListener.onRecordFinished(videoPath);
        }
    }

    /** The user posts an article in menu menuId; returns its id, numbered from 1. GlinkActivity's Post calls it. */
    public static int postArticle(int menuId) {
        Log.d(TAG, "article posted in menu " + menuId);
        articles++;
        if (articleListener != null) {
            articleListener.onPostedArticle(articles, cafeId, menuId);
        }
        return articles;
    }

    /** The user posts comment commentId. */
    public static void postComment(int commentId) {
        if (commentListener != null) {
            commentListener.onPostedComment(commentId);
        }
    }

    /** The user casts vote voteId. */
    public static void vote(int voteId) {
        if (votedListener != null) {
            votedListener.onVoted(voteId);
        }
    }
}
