package fraction;

/** An entry of the fraction panel's chip list. */
public class ChipItem {
}
