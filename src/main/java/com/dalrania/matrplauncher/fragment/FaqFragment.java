/*
 * Shows a full-screen FAQ overlay with a close button and a vertical list. onCreateView binds the
 * list to a FaqAdapter that starts with an empty list. notifyDataChanged, which
 * LauncherUI.showView calls after creation, fetches the FAQ JSON through the network manager. The
 * JSON is parsed into FaqDatabase, and the resulting list is passed to the adapter. The list stays
 * hidden until a response parses. Both the close button and the back key close the overlay through
 * MainActivity.HideUI.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.adapter.FaqAdapter;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.FaqDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqFragment extends LauncherUI {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Bundle mBundle = new Bundle();

    private ImageView mBtnClose;
    private RecyclerView mFaqRecycler = null;
    private FaqAdapter mFaqAdapter = null;

    /**
     * Holds the parsed FAQ entries. It is cleared before each fetch, so a refetch starts from
     * empty.
     */
    private final FaqDatabase mFaqDatabase = new FaqDatabase();

    public FaqFragment(MainActivity mContext) {
        super(mContext);
    }

    @Override
    protected void onCreateView(){
        if (isShow()){
            return;
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_faq, null);

        mContext.getLauncherUI().addView(mView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(params);

        mBtnClose = (ImageView) mView.findViewById(R.id.btn_close);
        mFaqRecycler = (RecyclerView) mView.findViewById(R.id.faq_recycler);

        // Change animations are turned off so rebinding an item does not cross-fade. The cast
        // expects the default item animator to be a SimpleItemAnimator, which RecyclerView's
        // DefaultItemAnimator is.
        RecyclerView.ItemAnimator defItemAnimator = mFaqRecycler.getItemAnimator();
        if (defItemAnimator != null){
            ((SimpleItemAnimator) defItemAnimator).setSupportsChangeAnimations(false);
            mFaqRecycler.setItemAnimator(defItemAnimator);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mFaqRecycler.setLayoutManager(linearLayoutManager);
        mFaqAdapter = new FaqAdapter(mContext);
        // The adapter gets an empty list so the RecyclerView has valid data before the first
        // response arrives.
        mFaqAdapter.setFaqList(new ArrayList<>());
        mFaqRecycler.setAdapter(mFaqAdapter);

        // ButtonAnimator only handles touch feedback; the click listener below does the closing.
        mBtnClose.setOnTouchListener(new ButtonAnimator(mContext, mBtnClose));

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.HideUI(FaqFragment.class);
            }
        });

        mView.setVisibility(View.GONE);
        mBundle.clear();
    }

    @Override
    public void notifyDataChanged() {
        // This does nothing without a view. showView calls it right after creating the view.
        if (isShow()){
            mFaqDatabase.clear();
            mFaqRecycler.setVisibility(View.GONE);
            // Requests are keyed by this fragment object, the same key that onDestroyView uses to
            // drop them when the overlay goes away.
            mContext.getNetworkManager().removeAllObjectRequests(this);

            mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getFaqUrl(), null, true, true, new NetworkManager.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    // If the JSON fails to parse, the stack trace is printed and the list stays
                    // GONE, so the overlay shows only the close button.
                    try {
                        JSONObject object = new JSONObject(response);
                        mFaqDatabase.putData(object);
                        mFaqAdapter.setFaqList(mFaqDatabase.getFaqList());
                        mFaqRecycler.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        }
    }

    @Override
    protected void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    protected ViewPropertyAnimator transactionShow(){
        mHandler.removeCallbacksAndMessages(null);

        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        // The close button and the list both start one screen height below and rise to 0 in 300
        // ms, in step with the 300 ms fade. On a 2400-pixel display they start at translationY
        // 2400.
        mBtnClose.clearAnimation();
        mBtnClose.setTranslationY(p.y);

        mBtnClose.animate()
                .setDuration(300)
                .translationY(0)
                .start();

        mFaqRecycler.clearAnimation();
        mFaqRecycler.setTranslationY(p.y);
        mFaqRecycler.animate()
                .setDuration(300)
                .translationY(0)
                .start();
        mView.clearAnimation();
        mView.setAlpha(0);
        mView.setVisibility(View.VISIBLE);
        return mView.animate()
                .alpha(1)
                .setDuration(300);
    }

    @Override
    protected ViewPropertyAnimator transactionHide(){
        mHandler.removeCallbacksAndMessages(null);

        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        // This mirrors the show: both views slide down one screen height as the overlay fades out.
        mBtnClose.clearAnimation();
        mBtnClose.setTranslationY(0);
        mBtnClose.animate()
                .setDuration(300)
                .translationY(p.y)
                .start();

        mFaqRecycler.clearAnimation();
        mFaqRecycler.setTranslationY(0);
        mFaqRecycler.animate()
                .setDuration(300)
                .translationY(p.y)
                .start();

        mView.clearAnimation();
        mView.setAlpha(1);
        mView.setVisibility(View.VISIBLE);
        return mView.animate()
                .alpha(0)
                .setDuration(300);
    }

    @Override
    public boolean onBackPressed(){
        if (isShow()){
            // Back closes the overlay by the same route as the close button. It returns false when
            // no view exists, so the caller can handle the key.
            mContext.HideUI(FaqFragment.class);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean isModal(){
        // Reports true, as LoadingFragment does.
        return true;
    }
}
