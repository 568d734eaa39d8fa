/*
 * Handles Firebase Cloud Messaging callbacks. A message carrying data calls scheduleJob, and one
 * with a notification payload sets the launcher badge count to 1 through BadgeHelper. A refreshed
 * token is logged and passed to sendRegistrationToServer.
 */
package com.belraria.videodownloader.service;

import android.util.Log;

import app.badge.BadgeHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belraria.videodownloader.activity.article.ArticleDetailActivity;
import com.belraria.videodownloader.utils.HttpHelper;
import com.belraria.videodownloader.vo.ArticleModel;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            try {
                // Exceptions from BadgeHelper are caught and printed, so the message callback
                // still returns normally.
                BadgeHelper.getInstance().update(getApplication(), null, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an ArticleModel from the id and title, with a url under
     * HttpHelper.getPerfixAdminUrl(), and opens it through ArticleDetailActivity.navThis. For
     * example, articleId 42 gives a url ending in article/pageArticleDetail?articleId=42.
     */
    private void navArticleDetail(String articleId, String title) {
        ArticleModel articleModel = new ArticleModel();
        articleModel.article_id = articleId;
        articleModel.title = title;
        articleModel.url = HttpHelper.getPerfixAdminUrl() + "article/pageArticleDetail?articleId=" + articleId;
        ArticleDetailActivity.navThis(this, articleModel);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageBody) {
    }
}
