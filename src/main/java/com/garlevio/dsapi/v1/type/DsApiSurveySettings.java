/*
 * Survey settings: points awarded, an end date, and anonymous and editable-after-complete flags.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiSurveySettings {
    public int pointsAwarded;
    public Date surveyEndDate;
    public boolean isAnonymous;
    public boolean isEditableAfterComplete;
}
