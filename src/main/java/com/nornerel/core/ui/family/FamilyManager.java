/*
 * Builds the family panel and owns the list adapters behind it. create inflates
 * family_main_fragment at full screen, builds each adapter over a new list, with the troop and
 * member adapters sharing memberList, and attaches the message adapter to the family_messages
 * list. The add and clear methods change adapter items in place and then notify, so they need
 * create to have run first, because the adapters are null before then. closeFamilyFragments
 * removes fragments tagged "#family", and the native methods report actions and closing to native
 * code.
 */
package com.nornerel.core.ui.family;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

import com.nornerel.core.ui.BaseHud;

public class FamilyManager extends BaseHud {
    public MessageAdapter messageAdapter;
    public HeaderAdapter headerAdapter;
    public ItemAdapter rowAdapter1;
    public ItemAdapter rowAdapter2;
    public ItemAdapter rowAdapter3;
    public InviteAdapter inviteAdapter;
    public RequestAdapter requestAdapter;
    public PlayerAdapter playerAdapter1;
    public PlayerAdapter playerAdapter2;
    public RankAdapter rankAdapter;
    public GroupAdapter groupAdapter;
    public TroopAdapter troopAdapter;
    public MemberAdapter memberAdapter;
    /**
     * Backing list shared by troopAdapter and memberAdapter, so a change made through one appears
     * in both.
     */
    public ArrayList memberList;
    public BadgeAdapter badgeAdapter;
    public MailAdapter mailAdapter;
    public EventAdapter eventAdapter;
    public SkillAdapter skillAdapter;
    public GiftAdapter giftAdapter;
    public HistoryAdapter historyAdapter;
    public StatAdapter statAdapter;
    public ReportAdapter reportAdapter;
    public NoteAdapter noteAdapter;
    public ContactAdapter contactAdapter;

    public FamilyManager(NvEventQueueActivity activity) {
        super(activity);
    }

    /**
     * Native callback; none of the methods in this class calls it.
     */
    public native void SendResponse(int action, int index, int value);

    public native void HideResponse();

    /**
     * The notify call gets the new message's position; with three messages already present it is
     * called with 3.
     */
    public final void addMessage(int id, int type, String text) {
        this.messageAdapter.items.add(new MessageItem(text, id, type));
        MessageAdapter adapter = this.messageAdapter;
        // The insert is notified at the last index because the item was appended.
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }

    public final void clearMessages() {
        this.messageAdapter.items.clear();
        this.messageAdapter.notifyDataSetChanged();
    }

    public final void closeFamilyFragments() {
        if (!this.isCreated()) {
            return;
        }
        // Each matching fragment is removed in its own transaction. Because commit only schedules
        // the removal, the list being iterated is not changed during the loop.
        try {
            for (Fragment fragment : NvEventQueueActivity.getInstance().getSupportFragmentManager().getFragments()) {
                if (fragment.getTag() != null && fragment.getTag().equals("#family")) {
                    FragmentManager fragmentManager = NvEventQueueActivity.getInstance().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                }
            }
        } catch (IllegalStateException illegalStateException) {}
    }

    public final void clearEventLists() {
        this.troopAdapter.items.clear();
        this.badgeAdapter.items.clear();
        this.mailAdapter.items.clear();
        this.eventAdapter.items.clear();
        this.troopAdapter.notifyDataSetChanged();
        // memberAdapter is notified as well because troopAdapter cleared memberList, which both
        // adapters share.
        this.memberAdapter.notifyDataSetChanged();
        this.badgeAdapter.notifyDataSetChanged();
        this.mailAdapter.notifyDataSetChanged();
        this.eventAdapter.notifyDataSetChanged();
    }

    public final void clearStats() {
        this.statAdapter.items.clear();
        this.statAdapter.notifyDataSetChanged();
    }

    public final void clearAllLists() {
        // Four lists are cleared and their adapters notified. The report and note adapters are
        // left alone.
        this.contactAdapter.items.clear();
        this.skillAdapter.items.clear();
        this.giftAdapter.items.clear();
        this.historyAdapter.items.clear();
        this.skillAdapter.notifyDataSetChanged();
        this.giftAdapter.notifyDataSetChanged();
        this.historyAdapter.notifyDataSetChanged();
        this.contactAdapter.notifyDataSetChanged();
    }

    @Override
    public final void create() {
        if (this.isCreated()) {
            return;
        }
        this.rootView = (ViewGroup) ((LayoutInflater) NvEventQueueActivity.getInstance().getSystemService("layout_inflater")).inflate(R.layout.family_main_fragment, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(this.rootView, -1, -1);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        this.rootView.setLayoutParams(layoutParams);
        // Each adapter gets its own new list, so clearing one list leaves the others untouched.
        ArrayList list = new ArrayList();
        this.messageAdapter = new MessageAdapter(list, this.activity);
        list = new ArrayList();
        this.headerAdapter = new HeaderAdapter(list, this.activity);
        list = new ArrayList();
        this.rowAdapter1 = new ItemAdapter(list, this.activity);
        list = new ArrayList();
        this.rowAdapter2 = new ItemAdapter(list, this.activity);
        list = new ArrayList();
        this.rowAdapter3 = new ItemAdapter(list, this.activity);
        list = new ArrayList();
        this.inviteAdapter = new InviteAdapter(list, this.activity);
        list = new ArrayList();
        this.requestAdapter = new RequestAdapter(list, this.activity);
        list = new ArrayList();
        this.playerAdapter1 = new PlayerAdapter(list, this.activity);
        list = new ArrayList();
        this.playerAdapter2 = new PlayerAdapter(list, this.activity);
        list = new ArrayList();
        this.rankAdapter = new RankAdapter(list, this.activity);
        list = new ArrayList();
        this.groupAdapter = new GroupAdapter(list, this.activity);
        // The troop and member adapters share one list
        this.memberList = new ArrayList();
        this.troopAdapter = new TroopAdapter(this.memberList, this.activity);
        list = new ArrayList();
        this.eventAdapter = new EventAdapter(list, this.activity);
        // Built over the same memberList as troopAdapter above.
        this.memberAdapter = new MemberAdapter(this.memberList, this.activity);
        list = new ArrayList();
        this.badgeAdapter = new BadgeAdapter(list, this.activity);
        list = new ArrayList();
        this.mailAdapter = new MailAdapter(list, this.activity);
        list = new ArrayList();
        this.skillAdapter = new SkillAdapter(list, this.activity);
        list = new ArrayList();
        this.giftAdapter = new GiftAdapter(list, this.activity);
        list = new ArrayList();
        this.historyAdapter = new HistoryAdapter(list, this.activity);
        list = new ArrayList();
        this.statAdapter = new StatAdapter(list, this.activity);
        list = new ArrayList();
        this.reportAdapter = new ReportAdapter(list, this.activity);
        list = new ArrayList();
        this.noteAdapter = new NoteAdapter(list, this.activity);
        list = new ArrayList();
        this.contactAdapter = new ContactAdapter(list, this.activity);
        // The chat shows in the panel; its close tells native that the panel was hidden.
        ((RecyclerView) this.rootView.findViewById(R.id.family_messages)).setAdapter(this.messageAdapter);
        // Native code is told first, then the panel is hidden locally.
        this.rootView.findViewById(R.id.family_close).setOnClickListener(v -> {
            HideResponse();
            hide();
        });
        // The panel stays GONE until it is shown elsewhere.
        this.rootView.setVisibility(View.GONE);
    }
}
