package fraction;

/** An entry of the fraction panel's side list. */
public class SideItem {
}
