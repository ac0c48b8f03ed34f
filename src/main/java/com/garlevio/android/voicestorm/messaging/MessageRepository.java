/*
 * Message store contract, adding replace, which moves an entry from one id to another.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

interface MessageRepository extends Repository<String, DsApiConversationMessage>, ObservableSource {

    void replace(String replaceId, DsApiConversationMessage replacement);

}
