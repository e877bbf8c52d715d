package fraction;

/** An entry of the fraction panel's strip list. */
public class StripItem {
}
