/*
 * Holds one shop entry as plain public fields. The display getters return title and description
 * unchanged.
 */
package shop;

/** A shop item as DonateManager.readEntry reads it; times are seconds on the local clock. */
public class DonateItem {
    public int type;
    public int serverTime;
    public int id;
    public String title;
    public String description;
    public ItemType itemType;
    public int modelId;
    public int primaryColor;
    public int secondaryColor;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float zoom;
    public long endTime;
    public int price;
    public int oldPrice;
    public String subscriptionInfo;
    public boolean isSubscription;
    public boolean subscriptionActive;
    public String subscriptionExpiry;
    public long discountEndTime;
    public int badge;
    public int limit;
    public int bought;
    public int discountPercent;
    public byte confirmRequired;
    public int flags;
    public int order;
    public int action;
    public int actionValue;
    public String actionText;

    /**
     * Returns title as stored, so it is null if the field was never set.
     */
    public String getDisplayName() {
        return title;
    }

    /** The item's second line, e.g. its amount or term. */
    public String getDisplaySuffix() {
        return description;
    }
}
