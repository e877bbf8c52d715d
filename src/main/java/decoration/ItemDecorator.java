package decoration;

import androidx.recyclerview.widget.RecyclerView;

/** A decoration a caller hands to MemSafeRecyclerView.addWrappedDecoration. */
public abstract class ItemDecorator extends RecyclerView.ItemDecoration {
}
