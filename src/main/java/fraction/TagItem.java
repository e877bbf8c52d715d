package fraction;

/** An entry of the fraction panel's tag list. */
public class TagItem {
}
