/*
 * One server's entry as parsed by ServersDatabase.putData; colors and auth stay raw ints.
 */
package com.dalrania.matrplauncher.structures;

public class ServerInfo {

    public int id;
    public boolean isRecommended;
    public String name;
    public int online;
    public int maxOnline;
    public int personId;
    public String personName;
    public int colorAccent;
    public int colorBackground;
    public String ip;
    public int port;
    public int auth;
    public boolean isTest;
}
