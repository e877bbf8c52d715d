/*
 * Holds the FAQ entries parsed from a JSON object as caption and text pairs, and replaces them on
 * each load.
 */
package com.dalrania.matrplauncher.structures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqDatabase {

    private final ArrayList<FaqInfo> mFaqList = new ArrayList<>();

    public void clear(){
        mFaqList.clear();
    }

    /**
     * The list is emptied before parsing, so a missing "faqList" key or a bad entry throws and
     * leaves the list empty or only partly filled.
     */
    public void putData(JSONObject faqData) throws JSONException {
        mFaqList.clear();

        JSONArray faqList = faqData.getJSONArray("faqList");
        for(int i = 0; i < faqList.length(); i++){
            FaqInfo curFaq = new FaqInfo();
            curFaq.caption = faqList.getJSONObject(i).getString("caption");
            curFaq.text = faqList.getJSONObject(i).getString("text");

            mFaqList.add(curFaq);
        }
    }

    public ArrayList<FaqInfo> getFaqList(){
        return mFaqList;
    }
}
