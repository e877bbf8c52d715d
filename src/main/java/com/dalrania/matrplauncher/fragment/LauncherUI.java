/*
 * Gives every launcher overlay one shared lifecycle. showView calls onCreateView, which a subclass
 * uses to inflate and attach mView, then gives it a z position, starts transactionShow and calls
 * notifyDataChanged. hideView tags the view with R.id.pizdec and runs transactionHide. When that
 * animation ends, it calls onDestroyView and then a one-shot closed listener. A non-null mView is
 * the only "shown" state, so a view that is still fading out counts as shown.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewPropertyAnimator;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;

public abstract class LauncherUI {
    public interface OnClosedListener {
        void onClosed();
    }

    /**
     * A static counter shared by every instance. The first instance gets z 2 and the next gets 3,
     * so overlays constructed later draw above earlier ones, whatever order they are shown in.
     */
    private static float mZPositionCounter = 1;

    protected MainActivity mContext;
    protected View mView;
    private final float mZPosition;
    /**
     * A one-shot listener: it is cleared after it fires and also by showView.
     */
    private OnClosedListener mClosedListener = null;

    public LauncherUI (MainActivity mContext) {
        this.mContext = mContext;
        mZPosition = ++mZPositionCounter;
    }

    public boolean isShow(){
        return mView != null;
    }

    public void showView(){
        // A re-show drops any listener set for an earlier close, so that close's callback never
        // fires.
        mClosedListener = null;

        if (isShow() == false){
            onCreateView();
            mView.setZ(mZPosition);
            mView.setClickable(true);
            transactionShow().start();
            // This runs only after the view exists, so a subclass can fill or refresh it.
            notifyDataChanged();
        }else if (mView.getTag(R.id.pizdec) != null) {
            // Cancelling the hide drops its end action, which would otherwise destroy the new view.
            mView.animate().cancel();
            mView.clearAnimation();
            // A view in mid-hide is torn down and rebuilt rather than reversed, so the new view
            // starts without the R.id.pizdec tag. A view that is shown and not hiding is left as
            // it is.
            onDestroyView();

            onCreateView();
            mView.setZ(mZPosition);
            mView.setClickable(true);
            transactionShow().start();
            notifyDataChanged();
        }
    }

    public void notifyDataChanged(){

    }

    public void hideView(){
        if (isShow()){
            // The tag marks a hide in progress. A repeated hideView during the animation is
            // ignored, and showView reads the tag to spot a view in mid-hide.
            if (mView.getTag(R.id.pizdec) == null) {
                mView.setTag(R.id.pizdec, "pizdec");
                transactionHide().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Each hop checks mView and its parent again, because showView or
                        // onDestroyView may have replaced or removed the view meanwhile. The post
                        // moves destruction to a later main-thread message.
                        if (mView == null || mView.getParent() == null) {
                            return;
                        }

                        mContext.getLauncherUI().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mView == null || mView.getParent() == null) {
                                    return;
                                }

                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mView == null || mView.getParent() == null) {
                                            return;
                                        }

                                        // The view is destroyed before the listener runs, so the
                                        // listener sees isShow false and can show the overlay
                                        // again.
                                        onDestroyView();
                                        if (mClosedListener != null) {
                                            mClosedListener.onClosed();
                                            mClosedListener = null;
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * The default is a 150 ms fade in; subclasses override it with their own motion.
     */
    protected ViewPropertyAnimator transactionShow(){
        mView.clearAnimation();
        mView.setAlpha(0);
        mView.setVisibility(View.VISIBLE);
        return mView.animate()
                .alpha(1)
                .setDuration(150);
    }

    protected ViewPropertyAnimator transactionHide(){
        mView.clearAnimation();
        mView.setAlpha(1);
        mView.setVisibility(View.VISIBLE);
        return mView.animate()
                .alpha(0)
                .setDuration(150);
    }

    protected void onCreateView() {
        if (isShow()){
            return;
        }

        // This base version creates no view.
        System.out.println("Define your own onCreateView");
    }

    protected void onDestroyView() {
        // Requests keyed by this object are dropped even when no view is attached.
        mContext.getNetworkManager().removeAllObjectRequests(this);
        if (isShow() && mView.getParent() != null) {
            ((ViewManager)mView.getParent()).removeView(mView);
        }
        // Setting mView to null is what makes isShow return false.
        mView = null;
    }

    public void setOnClosedListener(OnClosedListener mClosedListener) {
        this.mClosedListener = mClosedListener;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        // By default no result is handled.
        return false;
    }

    public boolean onBackPressed(){
        if (isShow()){
            // By default the back press is consumed while shown, without closing anything.
            return true;
        }else{
            return false;
        }
    }

    public boolean isModal(){
        return false;
    }
}
