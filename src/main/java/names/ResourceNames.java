/*
 * Plain concatenation with no separator added, so a negative index gives "btn_-1".
 */
package names;

/** Names of numbered resources, e.g. withIndex("btn_", 3) is "btn_3". */
public final class ResourceNames {
    public static String withIndex(String prefix, int index) {
        return prefix + index;
    }
}
