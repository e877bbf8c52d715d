package shop;

import com.nvidia.devtech.NvEventQueueActivity;

/** Made with the shop; the shop calls nothing on it. */
public class OfferHelper {
    /**
     * Holds no state: the constructor takes the activity and stores nothing.
     */
    public OfferHelper(NvEventQueueActivity activity) {
    }
}
