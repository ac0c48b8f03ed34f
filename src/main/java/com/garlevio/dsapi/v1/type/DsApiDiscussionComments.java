/*
 * Adds a public list of DsApiDiscussionComment to the fields of DsApiContinuableList.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiDiscussionComments extends DsApiContinuableList {
    public ArrayList<DsApiDiscussionComment> comments;
}
