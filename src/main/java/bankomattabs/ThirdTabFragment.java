/*
 * Fixes the tab's action code and title and turns the recipient field on, so check demands a
 * player id.
 */
package bankomattabs;

/** The bank machine's tab "Перевести" (action 3). */
public class ThirdTabFragment extends AmountTab {
    public ThirdTabFragment() {
        super(3, "Перевести", true);
    }
}
