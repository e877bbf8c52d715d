package fraction;

/** An entry of the fraction panel's label list. */
public class LabelItem {
}
