package fraction;

/** An entry of the fraction panel's tile list. */
public class TileListItem {
}
