/*
 * Pairs a stream id with its state, stored as a raw string and exposed through accessors that
 * convert to and from LiveStreamStateEnum.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiLiveStreamStateChange {
    public String id;
    //-- internal ------------------------------------------------------------------
    public String state;

    public void setState(DsApiEnums.LiveStreamStateEnum state) {
        this.state = state.toString();
    }

    public DsApiEnums.LiveStreamStateEnum getState() {
        DsApiEnums.LiveStreamStateEnum stateEnum = null;

        try {
            // Any string that is null or not exactly Pending, Running or Completed makes this
            // getter return null.
            stateEnum = DsApiEnums.LiveStreamStateEnum.valueOf(state);
        }
        catch (Exception e) {
        }

        return stateEnum;
    }
}
