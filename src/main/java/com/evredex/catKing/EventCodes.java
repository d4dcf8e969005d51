/*
 * Integer codes shared by the bridge's server requests and its download progress events.
 */
package com.evredex.catKing;

public class EventCodes {
    public static final int withdrawListEvent = 100;

    public static final int downloadEvent = 102;
}
