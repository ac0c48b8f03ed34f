/*
 * Holds a list of point records with two int counters, total and next.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserPoints {
	public ArrayList<DsApiUserPoint> points;
	public int total;
	public int next;
}
