/*
 * Builds a full-screen bank machine panel on the activity's front UI layer. The panel has five tab
 * fragments shown in a horizontal tab strip, and the strip's adapter also holds the id of the
 * frame the tabs open in. create runs only once: it inflates and attaches the layout, wires the
 * header texts and the close button, selects the first tab and leaves the root GONE. Back
 * navigation only calls hide, and SendResponse is a native entry point taking an action, a state
 * and a cash value.
 */
package com.nornerel.core.ui.bankomat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornerel.core.ui.ViewEffects;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import common.ClickAction;

import java.util.ArrayList;

import com.nornerel.core.ui.BaseHud;

import bankomattabs.FifthTabFragment;
import bankomattabs.FirstTabFragment;
import bankomattabs.FourthTabFragment;
import bankomattabs.SecondTabFragment;
import bankomattabs.TabAdapter;
import bankomattabs.ThirdTabFragment;

/**
 * Bank machine screen; create builds it once and leaves it hidden.
 */
public class BankomatManager extends BaseHud {
    /**
     * These view fields, like the tab and adapter fields below, stay null until create has run.
     */
    public TextView idText;
    public TextView nicknameText;
    public TextView commissionText;
    public FrameLayout closeButton;

    /**
     * In create each tab receives an empty Bundle as its arguments before it is handed to the
     * adapter.
     */
    public FirstTabFragment firstTab;
    public SecondTabFragment secondTab;
    public ThirdTabFragment thirdTab;
    public FourthTabFragment fourthTab;
    public FifthTabFragment fifthTab;

    /**
     * The adapter starts with an empty list, and create fills it with the five tabs in order.
     */
    public TabAdapter tabAdapter;

    public BankomatManager(NvEventQueueActivity activity) {
        super(activity);
    }

    /**
     * Reports creation, not visibility: this is true as soon as create has run, even while
     * the layout is GONE.
     */
    @Override
    public final boolean canGoBack() {
        return isCreated();
    }

    /**
     * Like canGoBack, this is true once the layout exists, whatever its visibility.
     */
    @Override
    public final boolean isModal() {
        return isCreated();
    }

    @Override
    public final void goBack() {
        hide();
    }

    @Override
    public final void create() {
        // Returning early keeps a second call from inflating and adding another copy of the layout
        // to the front UI layer.
        if(isCreated()) return;

        firstTab = new FirstTabFragment();
        firstTab.setArguments(new Bundle());
        secondTab = new SecondTabFragment();
        secondTab.setArguments(new Bundle());
        thirdTab = new ThirdTabFragment();
        thirdTab.setArguments(new Bundle());
        fourthTab = new FourthTabFragment();
        fourthTab.setArguments(new Bundle());
        fifthTab = new FifthTabFragment();
        fifthTab.setArguments(new Bundle());

        tabAdapter = new TabAdapter(new ArrayList<>(), activity);

        LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so it has no layout params until addView attaches
        // it with width and height of -1, which is MATCH_PARENT; the cast below relies on the
        // params that addView produced.
        rootView = (ViewGroup) inflater.inflate(R.layout.bankomat, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, -1, -1);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);

        idText = rootView.findViewById(R.id.bnk_id);
        nicknameText = rootView.findViewById(R.id.bnk_nickname);
        commissionText = rootView.findViewById(R.id.bnk_comission);
        closeButton = rootView.findViewById(R.id.bnk_close);
        FrameLayout tabsFrame = rootView.findViewById(R.id.bnk_fragment_frame);
        // The tab strip shows the five tabs; the first one opens in the frame.
        java.util.Collections.addAll(tabAdapter.tabs, firstTab, secondTab, thirdTab, fourthTab, fifthTab);
        // The tab list and frameId are both set before select(0) below, so index 0 refers to the
        // first tab.
        tabAdapter.frameId = tabsFrame.getId();
        androidx.recyclerview.widget.RecyclerView tabStrip = rootView.findViewById(R.id.bnk_tabs);
        tabStrip.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity, androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false));
        tabStrip.setAdapter(tabAdapter);
        tabAdapter.select(0);

        ViewEffects.addPressFeedback(activity, closeButton);
        // The close button gets a ClickAction built from this manager and 4; goBack reaches the
        // same hidden state through hide.
        closeButton.setOnClickListener(new ClickAction(this, 4));

        // The panel starts hidden, but canGoBack and isModal already report true from here on.
        rootView.setVisibility(View.GONE);
    }

    /**
     * Declared native, so a call before the native library has been registered throws
     * UnsatisfiedLinkError.
     */
    public native void SendResponse(int action, int state, int cash);
}
