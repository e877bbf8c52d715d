/*
 * Fixes one tab's action code and title, with no recipient field.
 */
package bankomattabs;

/** The bank machine's tab "Оплатить бизнес" (action 5). */
public class FifthTabFragment extends AmountTab {
    public FifthTabFragment() {
        super(5, "Оплатить бизнес", false);
    }
}
