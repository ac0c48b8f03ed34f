/*
 * Queues the messaging network jobs and writes their results into the in-memory stores that the
 * screens observe. setJobManager must be called before any other method, since each one hands its
 * job straight to that manager. A reply is stored under a temporary id as soon as it is queued,
 * then swapped for the server's message on success. Loads save the fetched conversation and its
 * messages, or each summary, into their stores.
 */
package com.garlevio.android.voicestorm.messaging;

import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiConversation;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;
import com.garlevio.dsapi.v1.type.DsApiConversationSummary;
import com.garlevio.dsapi.v1.type.DsApiConversations;

public class MessagingJobs {

    static JobManager jobManager;

    public static void setJobManager(JobManager manager) {
        jobManager = manager;
    }

    public static void loadConversations() {
        jobManager.addJobInBackground(new LoadConversationsJob());
    }

    public static void loadMessages(String conversationId) {
        jobManager.addJobInBackground(new LoadMessagesJob(conversationId));
    }

    public static void sendReply(String conversationId, String message, String incidentId) {
        jobManager.addJobInBackground(new SendReplyJob(conversationId, message, incidentId));
    }

    static class SendReplyJob extends DsApiNetworkJob<DsApiConversationMessage> {

        private String clientId;

        private String conversationId;
        private String text;
        private String incidentId;

        /**
         * clientId is the negative of the current time in ms: at 1234 ms the id is "-1234".
         */
        public SendReplyJob(String conversationId, String text, String incidentId) {
            // Priority 5, and grouped so that, in this job queue library, replies run one at a
            // time in the order they were queued.
            super(new Params(5).groupBy("conversationReply"));
            this.conversationId = conversationId;
            this.text = text;
            this.incidentId = incidentId;
            // Temporary local id, replaced by the server's message once the reply succeeds
            this.clientId = String.valueOf(-System.currentTimeMillis());
        }

        @Override
        public void onAdded() {
            super.onAdded();

            DsApiConversationMessage message = MessageHelper.createMessage(text, conversationId);
            message.conversationMessageId = clientId;

            // update always adds, so the placeholder row appears at once with a type 0
            // notification, before any network work.
            DaoManager.getInstance().getMessageDao(conversationId).update(message);
        }

        @Override
        public DsApiResponse<DsApiConversationMessage> executeRequest() {
            super.executeRequest();
            return DsApiMethods.replyToConversation(conversationId, text, incidentId);
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();

            // Replaces the placeholder stored under clientId with the server's message, which
            // MessageStore reports as type 6 with clientId as the id.
            DaoManager.getInstance().getMessageDao(conversationId).replace(clientId, response.result);

            Log.d(logTag, clientId + " updated");
        }
    }

    static class LoadMessagesJob extends DsApiNetworkJob<DsApiConversation> {

        private String conversationId;

        protected LoadMessagesJob(String conversationId) {
            this.conversationId = conversationId;
        }

        @Override
        public DsApiResponse<DsApiConversation> executeRequest() {
            super.executeRequest();

            return DsApiMethods.getConversation(conversationId,
                    0, 5, null, null, false);
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();

            // The whole conversation goes to the conversation store; its messages are then stored
            // one by one in this conversation's message store.
            DaoManager.getInstance().getConversationDao().save(response.result);

            MessageRepository messageDao = DaoManager.getInstance().getMessageDao(conversationId);

            // The server sends newest first; saving oldest first appends them in the list's order.
            for(int i = response.result.messages.size() - 1; i >= 0; i--) {
                // save upserts, so a message already held is reported as type 6 rather than added
                // again.
                messageDao.save(response.result.messages.get(i));
            }
        }
    }

    static class LoadConversationsJob extends DsApiNetworkJob<DsApiConversations> {

        @Override
        public DsApiResponse<DsApiConversations> executeRequest() {
            super.executeRequest();

            return DsApiMethods.getConversations(false, 0, 10, null);
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();

            ConversationSummaryDao conversationSummaryDao = ConversationSummaryDao.getInstance();

            for(DsApiConversationSummary element : response.result.conversations) {
                // Each put notifies on its own, so the list fragment refreshes once per summary.
                conversationSummaryDao.put(element);
            }
        }
    }
}
