package com.garlevio.dsapi.v1.type;

/**
 * Data object for an answer to a single survey question.
 */
public class DsApiSurveyAnswer {
	/** The question ID being answered. */
	public long questionId;

	/**
	 * Answer to the question. This is a pre-stringified JSON value whose
	 * content depends on the question type.
	 */
	public String answer;
}
