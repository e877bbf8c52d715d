package fraction;

/** An entry of the fraction panel's card list. */
public class CardItem {
}
