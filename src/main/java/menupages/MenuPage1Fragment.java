/*
 * Page 1, with one back button to page 0 followed by the close row.
 */
package menupages;

/** The user menu's character page. */
public class MenuPage1Fragment extends DismissibleFragment {
    public MenuPage1Fragment() {
        super(1, "Персонаж", new String[] {"Назад"}, new int[] {0});
    }
}
