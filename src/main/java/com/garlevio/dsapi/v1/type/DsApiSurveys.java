package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Data object for a Surveys Retrieval response.
 */
public class DsApiSurveys {
    /**
     * Collection of DsApiSurveyInfo objects holding all the surveys the user can
     * see.
     */
    public ArrayList<DsApiSurveyInfo> surveys;
}
