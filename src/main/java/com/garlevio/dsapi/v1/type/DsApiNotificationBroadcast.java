package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payload for a broadcast notification: two long ids, a headline, a custom message and the sender.
 * It also holds images keyed by string, a list of document infos, and post, survey and newsletter
 * objects, each null until assigned.
 */
public class DsApiNotificationBroadcast {
    public long broadcastId;
    public long applicationNotificationId;
    public String headline;
    public String customMessage;
    public DsApiUserOverview senderInfo;
    public HashMap<String, DsApiImageInfo> images;
    public ArrayList<DsApiDocumentInfo> documents;
    public DsApiPostOverview post;
    public DsApiNotificationSurvey survey;
    public DsApiNewsletter newsletter;
}
