/*
 * Pairs two strings, labelled L1 and L2, as one value.
 */
package com.soltazo.andronameday;

public class TabData {

    String L1;
    String L2;
    public TabData(String sL1, String sL2) {
        L1 = sL1;
        L2 = sL2;
    }
}
