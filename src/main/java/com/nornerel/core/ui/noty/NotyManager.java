/*
 * Keeps a short list of notifications, newest first, and reports the user's answer to native code.
 * show replaces any entry with the same id, drops the last entry when three are listed, inserts at
 * the front, sorts and restacks. Every removal path hides the entry, sorts and restacks.
 * updatePositions animates each shown entry's bottom margin to a slot set by its list position.
 */
package com.nornerel.core.ui.noty;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;
import java.util.Collections;

import noty.Noty;
import noty.NotyComparator;
import noty.NotyUpdateListener;

import com.nornerel.core.ui.BaseHud;
import com.nornerel.core.ui.AnimationEndListener;

public class NotyManager extends BaseHud
{
    /**
     * List order is display order: position i becomes the entry's index and so its slot.
     */
    public final ArrayList<Noty> notys = new ArrayList<>();

    /**
     * Receives the notification id plus 0 from accept or 1 from dismiss.
     */
    private native void OnNotyResponse(int int0, int int1);

    public boolean enabled = true;

    public NotyManager(NvEventQueueActivity activity) {
        super(activity);

        new Noty(ctx, 0, 0, "", "", "", 0);
    }

    public final void removeById(int id) {
        Noty noty_tmp = null;

        for (Noty noty : notys) {
            if (noty.id == id) {
                noty_tmp = noty;
                break;
            }
        }

        if (noty_tmp != null) {
            remove(noty_tmp);
        }
    }

    public final void show(int id, int type, String title, String text, String package_name, int auto_hide) {
        // An id of -1 skips the lookup, so several entries with id -1 can coexist.
        if (id != -1) {
            removeById(id);
        }

        Noty noty = new Noty(ctx, id, type, title, text, package_name, auto_hide);
        noty.manager = this;

        // When three are listed, the last is hidden and removed before the insert, so adding does
        // not grow the list past its former size.
        if (notys.size() >= 3) {
            remove(notys.get(notys.size() - 1));
        }
        notys.add(0, noty);
        Collections.sort(notys, new NotyComparator(0));
        updatePositions();

        noty.show();
    }

    public final void remove(Noty noty) {
        noty.hide();
        notys.remove(noty);
        Collections.sort(notys, new NotyComparator(1));
        updatePositions();
    }

    public final void accept(Noty noty) {
        OnNotyResponse(noty.id, 0);
        remove(noty);
    }

    public final void dismiss(Noty noty) {
        OnNotyResponse(noty.id, 1);
        remove(noty);
    }

    public final void updatePositions() {
        for (int i = 0; i < notys.size(); i++) {
            Noty noty = notys.get(i);
            if (noty == null) {
                continue;
            }
            noty.index = i;
            if (noty.isShown()) {
                // Listeners are stripped before cancel so the cancelled run fires no end listener
                // or last margin update.
                if (noty.animator != null) {
                    noty.animator.removeAllListeners();
                    noty.animator.removeAllUpdateListeners();
                    noty.animator.cancel();
                }

                int fromX = ((FrameLayout.LayoutParams) (noty.view.getLayoutParams())).bottomMargin;
                Resources res = noty.ctx.getResources();
                // Target margin is _7sdp plus one _46sdp step per index; index 2 gives _7sdp + 2 ×
                // _46sdp pixels.
                int toX = res.getDimensionPixelSize(R.dimen._7sdp) + noty.index * res.getDimensionPixelSize(R.dimen._46sdp);

                noty.animator = ValueAnimator.ofInt(fromX, toX);
                noty.animator.addUpdateListener(new NotyUpdateListener(noty));
                noty.animator.addListener(new AnimationEndListener(noty, 9));
                noty.animator.setInterpolator(new LinearInterpolator());
                noty.animator.setDuration(300);
                noty.animator.start();
            }
        }
    }

}
