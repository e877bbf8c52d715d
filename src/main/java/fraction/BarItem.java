package fraction;

/** An entry of the fraction panel's bar list. */
public class BarItem {
}
