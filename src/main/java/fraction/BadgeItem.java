package fraction;

/** An entry of the fraction panel's badge list. */
public class BadgeItem {
}
