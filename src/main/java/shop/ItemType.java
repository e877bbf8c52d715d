/*
 * Gives the two item kinds. A numeric code is mapped back through its ordinal.
 */
package shop;

/** What a shop item is; a vehicle opens its preview before it is bought. Sent as its ordinal. */
public enum ItemType {
    ITEM_TYPE_DEFAULT,
    ITEM_TYPE_VEHICLE;

    /** An unknown value is an ordinary item. */
    public static ItemType fromValue(int value) {
        // 1 gives ITEM_TYPE_VEHICLE. 0, 5 and -1 all give ITEM_TYPE_DEFAULT.
        return value == ITEM_TYPE_VEHICLE.ordinal() ? ITEM_TYPE_VEHICLE : ITEM_TYPE_DEFAULT;
    }
}
