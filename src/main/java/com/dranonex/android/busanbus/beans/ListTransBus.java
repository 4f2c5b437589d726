package com.dranonex.android.busanbus.beans;

/**
 * Element type of GetDataFromWeb.getTransBus's result, which is returned empty.
 */
public class ListTransBus {
}
