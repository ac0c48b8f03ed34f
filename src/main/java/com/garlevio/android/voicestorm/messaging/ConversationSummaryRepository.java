/*
 * Store contract for conversation summaries keyed by String ids, plus observer registration.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversationSummary;

interface ConversationSummaryRepository extends Repository<String, DsApiConversationSummary>, ObservableSource {
}
