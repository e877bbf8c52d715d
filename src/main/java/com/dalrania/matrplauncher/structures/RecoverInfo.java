/*
 * Plain holder of an account id, token and character values.
 */
package com.dalrania.matrplauncher.structures;

public class RecoverInfo {

    public int accId;
    public String token;
    public int skin;
    public String name;
    public int money;
    public int level;
}
