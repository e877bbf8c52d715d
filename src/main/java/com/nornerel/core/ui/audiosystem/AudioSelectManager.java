/*
 * Builds the audio selection panel, a searchable list of AudioItem entries that narrows as the
 * user types. create inflates the layout once, places it bottom-left, fills the list from the
 * activity's audio list, wires the close button, search field and selection listeners, then hides
 * the panel. filter chooses the audio or radio list by filterMode, keeps items whose names contain
 * the query regardless of case, and hands the result to the adapter. dispatchSelectedItem forwards
 * a mode and index to the native onSelectedItem.
 */
package com.nornerel.core.ui.audiosystem;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.nornerel.core.ui.InputWatcher;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.ui.MemSafeRecyclerView;
import com.nornerel.core.views.CustomEditText;
import com.nvidia.devtech.NvEventQueueActivity;

import listener.ClickListener;

import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.Locale;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.BaseHud;

import audio.AudioItem;
import audio.AudioSelectAdapter;
import audio.SelectorListener;
import com.nornerel.core.ui.ResourceHelper;

public class AudioSelectManager extends BaseHud {
    public MemSafeRecyclerView list;
    public AudioSelectAdapter adapter;

    public CustomEditText searchField;
    public CardView closeButton;
    /**
     * In filter, 0 chooses the audio list and 1 the radio list; any other value makes filter
     * return without changing the list.
     */
    public int filterMode = 0;

    public AudioSelectManager(NvEventQueueActivity activity) {
        super(activity);

        AnimationUtils.loadAnimation(this.activity, R.anim.button_show_alpha);
        AnimationUtils.loadAnimation(this.activity, R.anim.button_hide_alpha);
    }

    /**
     * Static path to the private native onSelectedItem for code outside this class.
     */
    public static void dispatchSelectedItem(AudioSelectManager mgr, int mode, int itemIdx) {
        mgr.onSelectedItem(mode, itemIdx);
    }

    @Override
    public final void create() {
        // Returns early once built, so the layout is never inflated or added twice.
        if (this.isCreated()) return;
        NvEventQueueActivity activity = this.activity;

        LayoutInflater inflate = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (CardView) inflate.inflate(R.layout.audiosystem_selector, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();

        layoutParams.width = ResourceHelper.getDimension(R.dimen._300sdp);
        layoutParams.height = ResourceHelper.getDimension(R.dimen._162sdp);
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        layoutParams.leftMargin = ResourceHelper.getDimension(R.dimen._16sdp);
        layoutParams.bottomMargin = ResourceHelper.getDimension(R.dimen._16sdp);

        rootView.setLayoutParams(layoutParams);

        searchField = rootView.findViewById(R.id.audio_selector_et);
        closeButton = rootView.findViewById(R.id.audio_selector_close);
        list = rootView.findViewById(R.id.audio_selector_recycler);
        // Turning off change animations stops rows from cross-fading when the adapter refreshes an
        // item in place.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) list.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
            list.setItemAnimator(itemAnimator);
        }
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // The adapter starts with the full audio list, which matches filterMode 0 with an empty
        // query.
        adapter = new AudioSelectAdapter(NvEventQueueActivity.getInstance().getAudioList(), activity);
        adapter.listener = new SelectorListener(this);
        list.setAdapter(adapter);

        closeButton.setOnTouchListener(new ButtonAnimator(activity, closeButton));
        closeButton.setOnClickListener(new ClickListener(this, 3));

        searchField.addTextChangedListener(new InputWatcher(this, 2));
        searchField.setInputType(524353);
        searchField.setOnKeyboardOpenListener(new SelectorListener(this));

        rootView.setVisibility(View.GONE);
    }

    public final void filter(String filter) {
        ArrayList<AudioItem> items;
        // Returns before create has run, because the list and adapter used below do not exist yet.
        if (!this.isCreated()) return;
        if (filterMode == 0) {
            items = NvEventQueueActivity.getInstance().getAudioList();
        } else if (filterMode != 1) {
            return;
        } else {
            items = NvEventQueueActivity.getInstance().getRadioList();
        }

        ArrayList<AudioItem> result = new ArrayList<>();
        // With an empty query, the adapter gets the source list object itself rather than a copy.
        // Otherwise, names and the query are both lowercased in the root locale before a substring
        // test; for example, "Ro" matches "Radio Rock" because "radio rock" contains "ro".
        if (!filter.isEmpty()) {
            filter = filter.toLowerCase(Locale.ROOT);
            for (AudioItem item : items) {
                if (item.name.toLowerCase(Locale.ROOT).contains(filter)) {
                    result.add(item);
                }
            }
            items = result;
        }

        // The view scrolls back to the top and selectedIndex is reset to -1 before refresh, so a
        // position chosen in the old list is not carried into the new one.
        list.scrollToPosition(0);
        adapter.items = items;
        adapter.selectedIndex = -1;
        adapter.refresh();
    }

    private native void onSelectedItem(int mode, int idx);
}
