/*
 * Describes one provider reaction with display text, a character limit and a display order,
 * keeping the reaction type as a string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiProviderReaction {

	public String reactionType;
	public String displayText;
	public int maxCharacterLimit;
	public int displayOrder;


    public DsApiEnums.ProviderReactionTypeEnum getReactionType() {
        DsApiEnums.ProviderReactionTypeEnum result = null;
        try {
            // A null or unknown type name yields null, because the exception from valueOf is
            // swallowed.
            result = DsApiEnums.ProviderReactionTypeEnum.valueOf(this.reactionType);
        } catch (Exception ignored) {}
        return result;
    }

    public void setReactionType(final DsApiEnums.ProviderReactionTypeEnum reactionType) {
        this.reactionType = reactionType.toString();
    }
}
