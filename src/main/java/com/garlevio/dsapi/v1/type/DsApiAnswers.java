/*
 * Wraps a list of DsApiAnswer objects in a single public field named answers.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiAnswers {
    public ArrayList<DsApiAnswer> answers;
}
