package fraction;

/** An entry of the fraction panel's score list. */
public class ScoreItem {
}
