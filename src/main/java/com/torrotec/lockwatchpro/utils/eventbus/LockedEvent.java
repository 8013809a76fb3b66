/*
 * Static boolean shared class-wide, starting false; instances carry no state.
 */
package com.torrotec.lockwatchpro.utils.eventbus;

public class LockedEvent {

    public static boolean isLocked = false;

}
