package com.evredex.catKing;

public class EventCodes {
    public static int withdrawListEvent = 100;

    public static int downloadEvent = 102;
}
