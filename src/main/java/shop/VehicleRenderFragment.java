package shop;

/**
 * A vehicle's page. The engine draws the vehicle from the item's model, colours, rotation and zoom
 * behind it; the page itself is the item's page.
 */
public class VehicleRenderFragment extends ItemDetailsFragment {
}
