/*
 * Fixes one tab's action code and title, with no recipient field.
 */
package bankomattabs;

/** The bank machine's tab "Положить" (action 2). */
public class SecondTabFragment extends AmountTab {
    public SecondTabFragment() {
        super(2, "Положить", false);
    }
}
