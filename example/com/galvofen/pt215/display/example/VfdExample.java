/*
 * Runs the display calls in the order a terminal app needs them (open, initialize, both lines,
 * close) and prints the int code each one returns.
 */
package com.galvofen.pt215.display.example;

import com.galvofen.pt215.display.DisplayLineApiContext;
import com.galvofen.pt215.display.DisplayManager;

/**
 * Shows two lines on the customer display, as a terminal app would, and prints each call's code.
 * Arguments: the upper line and the lower line, at most 20 characters each.
 */
public class VfdExample {
    public static void main(String[] args) {
        // getInstance hands back the same object from any DisplayManager, so making a new manager
        // here does not create a second display.
        DisplayLineApiContext display = new DisplayManager().getInstance();
        System.out.println("open: " + display.open());
        System.out.println("initialize: " + display.initialize());
        // Two arguments must be given: with fewer, reading args throws after open and initialize
        // have already run.
        System.out.println("lineDisplay(UpperLine): " + display.lineDisplay(DisplayLineApiContext.UpperLine, args[0]));
        System.out.println("lineDisplay(LowerLine): " + display.lineDisplay(DisplayLineApiContext.LowerLine, args[1]));
        System.out.println("close: " + display.close());
        // The SDK version needs no open port, so asking for it after close still gives the version
        // string.
        System.out.println("getSdkVersion: " + display.getSdkVersion());
    }
}
