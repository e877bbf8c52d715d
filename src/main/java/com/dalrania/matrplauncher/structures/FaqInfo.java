/*
 * Plain holder for one FAQ entry, filled by FaqDatabase.putData.
 */
package com.dalrania.matrplauncher.structures;

public class FaqInfo {

    public String caption;
    public String text;
}
