/*
 * Fixes one tab's action code and title, with no recipient field.
 */
package bankomattabs;

/** The bank machine's tab "Снять" (action 1). */
public class FirstTabFragment extends AmountTab {
    public FirstTabFragment() {
        super(1, "Снять", false);
    }
}
