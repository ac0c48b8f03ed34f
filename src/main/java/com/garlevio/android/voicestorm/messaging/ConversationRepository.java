/*
 * Store contract for conversations keyed by String ids, plus observer registration.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversation;

interface ConversationRepository extends Repository<String, DsApiConversation>, ObservableSource {
}
