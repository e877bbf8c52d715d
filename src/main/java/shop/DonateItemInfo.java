/*
 * Holds an item's detail fields: text, model and colours, rotation and zoom for the preview, and
 * one extra text and number.
 */
package shop;

/** A shop item's details as DonateManager.readInfo reads them. */
public class DonateItemInfo {
    public String name;
    public String description;
    public String label;
    public ItemType itemType;
    public int modelId;
    public int primaryColor;
    public int secondaryColor;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float zoom;
    public String extraText;
    public int extraValue;
}
