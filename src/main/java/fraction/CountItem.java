package fraction;

/** An entry of the fraction panel's count list. */
public class CountItem {
}
