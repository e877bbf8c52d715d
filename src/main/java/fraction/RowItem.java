package fraction;

/** An entry of the fraction panel's row list. */
public class RowItem {
}
