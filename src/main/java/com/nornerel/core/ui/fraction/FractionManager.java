/*
 * Builds and drives a full-screen panel made of many list adapters, each fed by an ArrayList that
 * is created inside create(). create() inflates the layout into the activity's front UI layer,
 * sets the background from backgroundDrawable and builds every adapter. It then wires the message
 * list and the close button and leaves the root hidden. The add and clear methods then change an
 * adapter's items and call refresh() so its view redraws. Some adapters are handed the same list
 * object: cell, grid and list get sharedItems, and the two gauge adapters get gaugeItems, so each
 * clear method refreshes every adapter built over a list it empties.
 */
package com.nornerel.core.ui.fraction;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import fraction.BadgeAdapter;
import fraction.BadgeItem;
import fraction.BarAdapter;
import fraction.BarItem;
import fraction.CardAdapter;
import fraction.CardItem;
import fraction.CellAdapter;
import fraction.ChipAdapter;
import fraction.ChipItem;
import fraction.CountAdapter;
import fraction.CountItem;
import fraction.FractionFragment;
import fraction.GaugeAdapter;
import fraction.GridAdapter;
import fraction.ItemAdapter;
import fraction.LabelAdapter;
import fraction.LabelItem;
import fraction.ListAdapter;
import fraction.MessageAdapter;
import fraction.PageAdapter;
import fraction.PageItem;
import fraction.ProgressAdapter;
import fraction.ProgressItem;
import fraction.RowAdapter;
import fraction.RowItem;
import fraction.ScoreAdapter;
import fraction.ScoreItem;
import fraction.SharedGaugeAdapter;
import fraction.SheetAdapter;
import fraction.SideAdapter;
import fraction.SideItem;
import fraction.SlotAdapter;
import fraction.SlotItem;
import fraction.StatusAdapter;
import fraction.StatusItem;
import fraction.StripAdapter;
import fraction.StripItem;
import fraction.TagAdapter;
import fraction.TagItem;
import fraction.TileAdapter;
import fraction.TileItem;
import fraction.TileListAdapter;
import fraction.TileListItem;

import com.nornerel.core.ui.family.MessageItem;

import java.util.ArrayList;

import com.nornerel.core.ui.BaseHud;

/**
 * Hosts the fraction screen: one adapter per panel, each over its own item list. The adapters are
 * created in create(), so the add and clear methods must only be called after create() has run.
 */
public class FractionManager extends BaseHud {

    public int pageIndex;
    public MessageAdapter messageAdapter;
    public RowAdapter rowAdapter;
    public ItemAdapter itemAdapter;
    public SlotAdapter leftSlotAdapter, middleSlotAdapter, rightSlotAdapter;
    public ProgressAdapter progressAdapter;
    public CellAdapter cellAdapter;
    public GridAdapter gridAdapter;
    public ListAdapter listAdapter;
    public ChipAdapter chipAdapter;
    public CountAdapter countAdapter;
    public GaugeAdapter gaugeAdapter;
    public SharedGaugeAdapter sharedGaugeAdapter;
    public TagAdapter tagAdapter;
    public TileListAdapter tileListAdapter;
    public BarAdapter barAdapter;
    public StripAdapter stripAdapter;
    public SheetAdapter sheetAdapter;
    public PageAdapter pageAdapter;
    public CardAdapter cardAdapter;
    public TileAdapter tileAdapter;
    public SideAdapter leftAdapter, rightAdapter;
    public LabelAdapter labelAdapter;
    public BadgeAdapter badgeAdapter;
    /**
     * These raw ArrayList fields stay null until create() assigns them, and they are the only
     * lists here reachable outside create() other than through an adapter's items field.
     */
    public ArrayList itemList, sharedItems , gaugeItems, sheetItems;
    /**
     * Set these before create(); of them, create() reads only backgroundDrawable.
     */
    public ColorStateList textColor;
    public Drawable backgroundDrawable, selectedDrawable;
    public  StatusAdapter statusAdapter;
    public  ScoreAdapter scoreAdapter;
    public final FractionFragment fragment;




    /**
     * Only builds the FractionFragment and gives it an empty argument Bundle. Every adapter field
     * stays null until create() runs.
     */
    public FractionManager(NvEventQueueActivity activity)  {
        super(activity);
        fragment = new FractionFragment();
        fragment.setArguments(new Bundle());
    }



    @Override
    public final void create() {
        // Returns at once when already created, so a second call neither inflates another layout
        // nor replaces the adapters and the lists behind them.
        if (this.isCreated())
            return;


        final LayoutInflater inflater = (LayoutInflater)NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent leaves the view without layout params from a parent, so
        // addView supplies them, with -1 for both sizes, which is MATCH_PARENT.
        rootView = (ViewGroup)inflater.inflate(R.layout.fraction_main_fragment, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, -1, -1);
        // The cast holds only when the front UI layout hands out FrameLayout.LayoutParams. Width
        // and height are then set to MATCH_PARENT again, which matches what addView already asked
        // for.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(lp);
        // set background
        ((LinearLayout) rootView.findViewById(R.id.frac_background)).setBackground(backgroundDrawable);

        // Most panel lists are locals like this one, reachable later only through the adapter's
        // items field, which is why the clear methods go through the adapters.
        final ArrayList<MessageItem> messageList = new ArrayList<>();
        messageAdapter = new MessageAdapter(messageList, activity);

        final ArrayList<SlotItem> leftSlotList = new ArrayList<>();
        leftSlotAdapter = new SlotAdapter(leftSlotList, activity);

        final ArrayList<SlotItem> middleSlotList = new ArrayList<>();
        middleSlotAdapter = new SlotAdapter(middleSlotList, activity);

        final ArrayList<SlotItem> rightSlotList = new ArrayList<>();
        rightSlotAdapter = new SlotAdapter(rightSlotList, activity);

        itemList = new ArrayList<>();
        itemAdapter = new ItemAdapter(itemList, activity);

        final ArrayList<ProgressItem> progressList = new ArrayList<>();
        progressAdapter = new ProgressAdapter(progressList, activity);

        final ArrayList<RowItem> rowList = new ArrayList<>();
        rowAdapter = new RowAdapter(rowList, activity);





        // cell, grid and list adapters share one list
        sharedItems = new ArrayList<>();
        cellAdapter =  new CellAdapter(this.sharedItems, activity);
        gridAdapter =  new GridAdapter(this.sharedItems, activity);
        // All three adapters were handed the same sharedItems list, so clearCells clears only
        // cellAdapter.items yet refreshes grid and list as well.
        listAdapter =  new ListAdapter(this.sharedItems, activity);

        final ArrayList<ScoreItem> scoreList = new ArrayList<>();
        scoreAdapter = new ScoreAdapter(scoreList, activity);

        final ArrayList<StatusItem> statusList = new ArrayList<>();
        statusAdapter = new StatusAdapter(statusList, activity);

        final ArrayList<ChipItem> chipList = new ArrayList<>();
        chipAdapter = new ChipAdapter(chipList, activity);

        final ArrayList<CountItem> countList = new ArrayList<>();
        countAdapter = new CountAdapter(countList, activity);

        this.gaugeItems = new ArrayList<>();
        gaugeAdapter = new GaugeAdapter(this.gaugeItems, activity);
        new ArrayList<>();
        // sharedGaugeAdapter is built over the same gaugeItems list as gaugeAdapter, in the same
        // way that the cell, grid and list adapters share sharedItems.
        sharedGaugeAdapter =  new SharedGaugeAdapter(this.gaugeItems, activity);

        final ArrayList<TagItem> tagList = new ArrayList<>();
        tagAdapter = new TagAdapter(tagList, activity);

        final ArrayList<TileListItem> tileListList = new ArrayList<>();
        tileListAdapter = new TileListAdapter(tileListList, activity);

        final ArrayList<BarItem> barList = new ArrayList<>();
        barAdapter = new BarAdapter(barList, activity);

        final ArrayList<StripItem> stripList = new ArrayList<>();
        stripAdapter = new StripAdapter(stripList, activity);





        // sheetItems is kept in a field, unlike the page, card and tile lists, which only their
        // adapters hold.
        this.sheetItems = new ArrayList<>();
        sheetAdapter = new SheetAdapter(sheetItems, activity);
        final ArrayList<PageItem> pageList = new ArrayList<>();
        pageAdapter = new PageAdapter(pageList, activity);

        final ArrayList<CardItem> cardList = new ArrayList<>();
        cardAdapter = new CardAdapter(cardList, activity);

        final ArrayList<TileItem> tileList = new ArrayList<>();
        tileAdapter = new TileAdapter(tileList, activity);

        final ArrayList<SideItem> leftList = new ArrayList<>();
        // There are two SideAdapter instances, each over its own list, so left and right content
        // never mix.
        leftAdapter = new SideAdapter(leftList, activity);
        final ArrayList<SideItem> rightList = new ArrayList<>();
        rightAdapter = new SideAdapter(rightList, activity);

        final ArrayList<LabelItem> labelList = new ArrayList<>();
        labelAdapter = new LabelAdapter(labelList, activity);

        final ArrayList<BadgeItem> badgeList = new ArrayList<>();
        badgeAdapter = new BadgeAdapter(badgeList, activity);

        // The chat shows in the panel; its close sends command 0.
        ((RecyclerView) rootView.findViewById(R.id.frac_messages)).setAdapter(messageAdapter);
        // On each tap SendResponse runs before hide(), with 0 for the command, the index and the
        // value.
        rootView.findViewById(R.id.frac_close).setOnClickListener(v -> {
            SendResponse(0, 0, 0);
            hide();
        });
        // The view starts GONE, so create() alone does not make the panel visible.
        rootView.setVisibility(View.GONE);
    }


    /**
     * Implemented in native code through JNI; the Java side only passes the command id, the
     * selected index and the value.
     */
    public native void SendResponse(int commandId, int selectedIndex, int value);


    public final void addMessage(int id, int line, String text) {

        // The arguments reach MessageItem in a different order: addMessage(7, 2, "hi") builds
        // MessageItem("hi", 7, 2). Each call appends one item and refreshes, so adding n messages
        // redraws n times.
        messageAdapter.items.add(new MessageItem(text, id, line));
        messageAdapter.refresh();
    }

    public final void clearMessages() {
        messageAdapter.items.clear();
        messageAdapter.refresh();
    }

    /**
     * Clears three item lists but refreshes five adapters. Grid and list are refreshed as well
     * because they were built over the same sharedItems list as cellAdapter.
     */
    public final void clearCells() {
        cellAdapter.items.clear();
        scoreAdapter.items.clear();
        statusAdapter.items.clear();
        cellAdapter.refresh();
        gridAdapter.refresh();
        listAdapter.refresh();
        scoreAdapter.refresh();
        statusAdapter.refresh();
    }




    public final void clearPanels() {
        // The badge list is cleared and refreshed only when it is not empty, so an empty badge
        // panel is not redrawn; every other panel in this method is cleared and refreshed on each
        // call.
        if (badgeAdapter.items.size()!=0){
            badgeAdapter.items.clear();
        badgeAdapter.refresh();}
        rowAdapter.items.clear();
        rowAdapter.refresh();
        chipAdapter.items.clear();
        chipAdapter.refresh();
        countAdapter.items.clear();
        countAdapter.refresh();
        // Both gauge adapters were built over gaugeItems; each is cleared and refreshed in turn,
        // and clearing a list that is already empty does no harm.
        gaugeAdapter.items.clear();
        gaugeAdapter.refresh();
        sharedGaugeAdapter.items.clear();
        sharedGaugeAdapter.refresh();
        tagAdapter.items.clear();
        tagAdapter.refresh();
        tileListAdapter.items.clear();
        tileListAdapter.refresh();
        barAdapter.items.clear();
        barAdapter.refresh();
        stripAdapter.items.clear();
        stripAdapter.refresh();
    }

    public final void clearSheets() {
        sheetAdapter.items.clear();
        pageAdapter.items.clear();
        cardAdapter.items.clear();
        tileAdapter.items.clear();
        // All four lists are emptied first and then each adapter redraws: sheetAdapter through
        // notifyDataSetChanged, the other three through refresh().
        sheetAdapter.notifyDataSetChanged();
        pageAdapter.refresh();
        cardAdapter.refresh();
        tileAdapter.refresh();

    }
}
