/*
 * Parses the story list from a JSON object into StoryInfo records, replaces the previous contents
 * on each load and exposes the list directly.
 */
package com.dalrania.matrplauncher.structures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryDatabase {

    private final ArrayList<StoryInfo> mStoryList = new ArrayList<>();

    public void clear(){
        mStoryList.clear();
    }

    /**
     * Clears first, then reads every field as required; a missing key or wrong type throws
     * JSONException and keeps only the stories read before it.
     */
    public void putData(JSONObject storyData) throws JSONException {
        mStoryList.clear();

        JSONArray storyList = storyData.getJSONArray("storyList");
        for(int i = 0; i < storyList.length(); i++){
            StoryInfo curStory = new StoryInfo();
            curStory.id = storyList.getJSONObject(i).getInt("id");
            curStory.isNew = storyList.getJSONObject(i).getBoolean("isNew");
            curStory.captionTop = storyList.getJSONObject(i).getString("captionTop");
            curStory.captionBottom = storyList.getJSONObject(i).getString("captionBottom");
            curStory.detailsUrl = storyList.getJSONObject(i).getString("detailsUrl");
            curStory.imageMiniUrl = storyList.getJSONObject(i).getString("imageMiniUrl");
            curStory.imageFullUrl = storyList.getJSONObject(i).getString("imageFullUrl");

            mStoryList.add(curStory);
        }
    }

    /**
     * Returns the live list, so a later clear or putData empties what callers hold.
     */
    public ArrayList<StoryInfo> getStoryList(){
        return mStoryList;
    }
}
