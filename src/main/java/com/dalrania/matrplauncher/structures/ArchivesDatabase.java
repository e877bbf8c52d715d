/*
 * Sorts archive download URLs from a JSON array into three lists chosen by each entry's "type",
 * then hands back the list for a requested type.
 */
package com.dalrania.matrplauncher.structures;

import com.dalrania.matrplauncher.fragment.SurfaceFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesDatabase {

    private final ArrayList<String> mDxtURLs = new ArrayList<>();
    private final ArrayList<String> mPvrURLs = new ArrayList<>();
    private final ArrayList<String> mEtcURLs = new ArrayList<>();

    /**
     * Compares "type" with the DXT, PVR and ETC constant names, ignoring case, so "pvr" goes to
     * the PVR list; entries of any other type are skipped. The lists are never cleared, so each
     * call adds to what earlier calls stored.
     */
    public void setData(JSONArray archiveList) throws JSONException {
        for(int i = 0; i < archiveList.length(); i++){
            JSONObject curArchive = archiveList.getJSONObject(i);

            ArrayList<String> urlList;

            if(curArchive.getString("type").equalsIgnoreCase(SurfaceFragment.eGPUType.DXT.name())) {
                urlList = mDxtURLs;
            }else if(curArchive.getString("type").equalsIgnoreCase(SurfaceFragment.eGPUType.PVR.name())) {
                urlList = mPvrURLs;
            }else if(curArchive.getString("type").equalsIgnoreCase(SurfaceFragment.eGPUType.ETC.name())) {
                urlList = mEtcURLs;
            }else {
                continue;
            }

            JSONArray urls = curArchive.getJSONArray("urls");
            for(int j = 0; j < urls.length(); j++){
                urlList.add(urls.getString(j));
            }
        }
    }

    /**
     * Returns the stored list itself, not a copy; a type other than these three gives null.
     */
    public ArrayList<String> getUrlsList(SurfaceFragment.eGPUType type){
        switch (type){
            case DXT:
                return mDxtURLs;
            case PVR:
                return mPvrURLs;
            case ETC:
                return mEtcURLs;
            default:
                return null;
        }
    }
}
