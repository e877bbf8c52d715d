/*
 * Shows or hides a loading overlay from a 10 ms polling loop on the main looper instead of through
 * direct calls. Callers register a reference with addReference, which stores a deadline. The
 * overlay appears once any registered reference is past its deadline and hides when none is.
 * removeReference withdraws a reference. The loop starts in the constructor and reschedules itself
 * until the activity is destroyed.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

import androidx.collection.ArrayMap;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;

import java.util.ArrayList;
import java.util.Map;

public class LoadingFragment extends LauncherUI {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Membership here decides whether removeReference does anything.
     */
    private final ArrayList<Object> mReferenceList = new ArrayList<>();
    /**
     * Maps each reference to an absolute deadline in milliseconds, compared against
     * System.currentTimeMillis in each tick.
     */
    private final ArrayMap<Object, Long> mTimeReferenceList = new ArrayMap<>();

    public LoadingFragment(MainActivity mContext) {
        super(mContext);
        ShowHideProcess();
    }

    @Override
    protected void finalize() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void ShowHideProcess(){
        // Clearing first keeps at most one tick pending. The transaction methods also clear the
        // handler, but they run inside a tick before that tick reposts, so the loop goes on.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean showFlag = false;
                // Show once any reference has been pending past its delay
                for (Map.Entry entry : mTimeReferenceList.entrySet()){
                    // Example: addReference(r) at time 10000 stores 13000. Ticks before 13000 show
                    // nothing, and if removeReference(r) comes first, the overlay never appears.
                    if (System.currentTimeMillis() >= (long)entry.getValue()){
                        showFlag = true;
                        break;
                    }
                }

                // The state changes only on a transition. While it fades out, isShow is still
                // true, and hideView ignores the repeat call.
                if (!isShow() && showFlag == true) {
                    LoadingFragment.super.showView();
                }else if (isShow() && showFlag == false) {
                    LoadingFragment.super.hideView();
                }
                // A destroyed launcher discards this fragment, so the loop ends with it.
                if (!mContext.isDestroyed())
                    ShowHideProcess();
            }
        }, 10);
    }

    public void addReference(Object reference){
        // The default delay is 3000 ms.
        addReference(reference, 3000);
    }

    public void addReference(Object reference, long removeTime){
        // Duplicates are not added. Re-adding an existing reference restarts its deadline from
        // now.
        if (!mReferenceList.contains(reference)) {
            mReferenceList.add(reference);
        }

        if (mTimeReferenceList.containsKey(reference)){
            mTimeReferenceList.remove(reference);
        }

        mTimeReferenceList.put(reference, System.currentTimeMillis() + removeTime);
    }

    public void removeReference(Object reference){
        // An unknown reference is ignored.
        if (!mReferenceList.contains(reference)) {
            return;
        }

        mReferenceList.remove(reference);

        if (mTimeReferenceList.containsKey(reference)){
            mTimeReferenceList.remove(reference);
        }
    }

    @Override
    protected void onCreateView(){
        if (isShow()){
            return;
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_loading, null);

        mContext.getLauncherUI().addView(mView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The view starts GONE, and transactionShow reveals it with a 300 ms fade.
        mView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    protected ViewPropertyAnimator transactionShow(){
        mHandler.removeCallbacksAndMessages(null);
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
            // The back press is consumed while the overlay shows, so back cannot dismiss it.
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean isModal(){
        // Reports true, as FaqFragment does.
        return true;
    }
}
