/*
 * Keeps the server list from a JSON response together with the id of the server selected in that
 * response, and looks that server up in the list. putData sets the loaded flag only when it
 * succeeds. clear resets the list and the id but leaves that flag as it is.
 */
package com.dalrania.matrplauncher.structures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersDatabase {

    private boolean mLoaded = false;
    private int mSelectedServerId = 0;
    private final ArrayList<ServerInfo> mServersList = new ArrayList<>();

    public void clear(){
        mSelectedServerId = 0;
        mServersList.clear();
    }

    public void putData(JSONObject serversData) throws JSONException {
        mServersList.clear();

        // Read before the list, so the id is stored even when a later entry fails to parse.
        mSelectedServerId = serversData.getInt("selectedServer");

        JSONArray serversList = serversData.getJSONArray("serversList");
        for(int i = 0; i < serversList.length(); i++){
            ServerInfo curServer = new ServerInfo();
            curServer.id = serversList.getJSONObject(i).getInt("id");
            curServer.isRecommended = serversList.getJSONObject(i).getBoolean("isRecommended");
            curServer.name = serversList.getJSONObject(i).getString("name");
            curServer.online = serversList.getJSONObject(i).getInt("online");
            curServer.maxOnline = serversList.getJSONObject(i).getInt("maxOnline");
            curServer.personId = serversList.getJSONObject(i).getInt("personId");
            curServer.personName = serversList.getJSONObject(i).getString("personName");
            curServer.colorAccent = serversList.getJSONObject(i).getInt("colorAccent");
            curServer.colorBackground = serversList.getJSONObject(i).getInt("colorBackground");
            curServer.ip = serversList.getJSONObject(i).getString("ip");
            curServer.port = serversList.getJSONObject(i).getInt("port");
            curServer.auth = serversList.getJSONObject(i).getInt("auth");
            curServer.isTest = serversList.getJSONObject(i).getBoolean("isTest");

            // Test servers are not shown
            if(!curServer.isTest){
                mServersList.add(curServer);
            }
        }

        // Reached only when every entry parsed; a throw above leaves the flag unchanged.
        mLoaded = true;
    }

    /**
     * Scans the list in order for the first entry with the stored id, so id 3 among servers 1 and
     * 3 gives server 3. Returns null when nothing matches, which also happens when server 3 was a
     * test server and was filtered out.
     */
    public ServerInfo getSelectedServer(){
        for(ServerInfo curServerInfo : mServersList){
            if(curServerInfo.id == mSelectedServerId){
                return curServerInfo;
            }
        }

        return null;
    }

    /**
     * Returns the live list, so a later clear or putData empties what callers hold.
     */
    public ArrayList<ServerInfo> getServerList(){
        return mServersList;
    }

    public boolean isLoaded(){
        return mLoaded;
    }
}
