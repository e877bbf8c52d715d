/*
 * Fixes one tab's action code and title, with no recipient field.
 */
package bankomattabs;

/** The bank machine's tab "Оплатить дом" (action 4). */
public class FourthTabFragment extends AmountTab {
    public FourthTabFragment() {
        super(4, "Оплатить дом", false);
    }
}
