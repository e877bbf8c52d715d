package fraction;

/** An entry of the fraction panel's progress list. */
public class ProgressItem {
}
