package fraction;

/** An entry of the fraction panel's page list. */
public class PageItem {
}
