/*
 * One story entry as parsed by StoryDatabase.putData; strings kept as given.
 */
package com.dalrania.matrplauncher.structures;

public class StoryInfo {

    public int id;
    public boolean isNew;
    public String captionTop;
    public String captionBottom;
    public String detailsUrl;
    public String imageMiniUrl;
    public String imageFullUrl;
}
