/*
 * Page 2, with one back button to page 0 followed by the close row.
 */
package menupages;

/** The user menu's help page. */
public class MenuPage2Fragment extends DismissibleFragment {
    public MenuPage2Fragment() {
        super(2, "Помощь", new String[] {"Назад"}, new int[] {0});
    }
}
