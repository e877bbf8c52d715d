/*
 * Adapts an ItemDecorator into a RecyclerView.ItemDecoration. getItemOffsets and onDraw are passed
 * straight to the wrapped decorator with the same arguments.
 */
package uibase;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import decoration.ItemDecorator;

/** Draws through a caller's decorator, so the list can drop it without keeping the caller. */
public final class DecorationWrapper extends RecyclerView.ItemDecoration {
    private final ItemDecorator decorator;

    public DecorationWrapper(ItemDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The rect the decorator fills is the one RecyclerView reads back for this child's
        // offsets.
        decorator.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the under-item pass is forwarded, because onDrawOver is not overridden.
        decorator.onDraw(c, parent, state);
    }
}
