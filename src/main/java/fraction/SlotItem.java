package fraction;

/** An entry of the fraction panel's slot list. */
public class SlotItem {
}
