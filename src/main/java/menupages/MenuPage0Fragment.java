/*
 * Page 0, titled Меню, whose buttons open pages 1 and 2, with the close row added after them.
 */
package menupages;

/** The user menu's first page, leading to the other two. */
public class MenuPage0Fragment extends DismissibleFragment {
    public MenuPage0Fragment() {
        super(0, "Меню", new String[] {"Персонаж", "Помощь"}, new int[] {1, 2});
    }
}
