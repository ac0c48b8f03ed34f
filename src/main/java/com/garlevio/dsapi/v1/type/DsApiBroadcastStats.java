/*
 * Four long counters: views, read confirmations, unique post views and unique post shares.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiBroadcastStats {
    public long views;
    public long readConfirmations;
    public long uniquePostViews;
    public long uniquePostShares;
}
