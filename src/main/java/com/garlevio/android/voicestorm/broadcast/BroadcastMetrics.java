/*
 * Turns a broadcast's details into a short list of flag codes, always starting with 1.
 */
package com.garlevio.android.voicestorm.broadcast;

import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;

import java.util.Arrays;

public class BroadcastMetrics {

  public static int[] getBroadcastFlags(DsApiBroadcastDetails detail) {
    // Holds at most three codes and is trimmed to the number used; for example, read confirmation
    // with a sharable first post gives [1, 2, 4].
    int[] flags = new int[3];
    int i = 0;
    flags[i++] = 1;
    if (detail.readConfirmationRequested) {
      flags[i++] = 2;
    }

    // the first post decides between the sharable (4) and non-sharable (3) flag
    if (detail.posts != null && !detail.posts.isEmpty()) {
      if (detail.posts.get(0).sharable) {
        flags[i++] = 4;
      } else {
        flags[i++] = 3;
      }
    }

    return Arrays.copyOf(flags, i);
  }

}
