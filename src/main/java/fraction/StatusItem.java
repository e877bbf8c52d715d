package fraction;

/** An entry of the fraction panel's status list. */
public class StatusItem {
}
