/*
 * Shows one dialog overlay with an image, HTML text and up to two buttons, using the show, hide
 * and destroy lifecycle of LauncherUI. If showDialog is called while a dialog still exists, it
 * stores a listener that replays the call and then closes the current dialog. onDestroyView fires
 * that listener after the hide animation has removed the old view, so the new dialog is built from
 * scratch. The box slides in from above and out below while the whole overlay fades. A back press
 * acts as a click on the negative button.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.animator.ButtonAnimator;

/**
 * Simple Dialog
 */
public class DialogFragment extends LauncherUI {

    /**
     * Fired once from onDestroyView, so that a queued showDialog replays only after the previous
     * dialog's view is gone.
     */
    private interface DialogClosedListener{
        void onClosed();
    }

    private FrameLayout mDialogBox;
    private ImageView mDialogImage;
    private TextView mDialogText;
    private TextView mDialogPositiveText;
    private TextView mDialogNegativeText;
    private FrameLayout mDialogPositiveButton;
    private FrameLayout mDialogNegativeButton;
    /**
     * Non-null only while a request waits for the current dialog to close. A second request in
     * that window overwrites the first, so only the latest request is replayed.
     */
    private DialogClosedListener mCloseListener = null;

    public DialogFragment(MainActivity mContext) {
        super(mContext);
    }

    public void showDialog(final int resId, final String info,
                           final String buttonPositiveText, final String buttonNegativeText,
                           final View.OnClickListener buttonPositiveListener, final View.OnClickListener buttonNegativeListener){
        // isShow stays true until the view is destroyed, so a dialog that is still fading out also
        // takes this path. closeDialog then does nothing extra, because hideView ignores a hide
        // already in progress.
        if (isShow()){
            mCloseListener = new DialogClosedListener() {
                @Override
                public void onClosed() {
                    showDialog(resId, info,
                            buttonPositiveText, buttonNegativeText,
                            buttonPositiveListener, buttonNegativeListener);
                }
            };
            closeDialog();
            return;
        }
        // showView builds the view through onCreateView. The check below stops the method before
        // the field setup if no view was produced.
        super.showView();
        if (!isShow()){
            return;
        }
        // Clearing it here stops a later close of this dialog from replaying an older request.
        mCloseListener = null;

        mDialogImage.setImageResource(resId);
        // Links in the HTML become tappable through LinkMovementMethod. The transparent highlight
        // means a tap draws no selection box.
        mDialogText.setText(Html.fromHtml(info));
        mDialogText.setMovementMethod(LinkMovementMethod.getInstance());
        mDialogText.setLinkTextColor(Color.WHITE);
        mDialogText.setHighlightColor(Color.TRANSPARENT);
        mDialogPositiveText.setText(buttonPositiveText == null ? null : Html.fromHtml(buttonPositiveText));
        mDialogNegativeText.setText(buttonNegativeText == null ? null : Html.fromHtml(buttonNegativeText));
        // A null or empty label hides that button. For example, showDialog(img, "Saved", "OK",
        // null, l, null) shows only the positive button.
        if (buttonPositiveText != null && !buttonPositiveText.isEmpty()){
            mDialogPositiveButton.setVisibility(View.VISIBLE);
            mDialogPositiveButton.setOnTouchListener(new ButtonAnimator(mContext, mDialogPositiveButton));
            mDialogPositiveButton.setOnClickListener(buttonPositiveListener);
        }else{
            mDialogPositiveButton.setVisibility(View.GONE);
        }

        if (buttonNegativeText != null && !buttonNegativeText.isEmpty()){
            mDialogNegativeButton.setVisibility(View.VISIBLE);
            mDialogNegativeButton.setOnTouchListener(new ButtonAnimator(mContext, mDialogNegativeButton));
            mDialogNegativeButton.setOnClickListener(buttonNegativeListener);
        }else{
            mDialogNegativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both listeners are detached before hiding, so a tap during the fade-out cannot run a button
     * action twice. hideView destroys the view when its animation ends.
     */
    public void closeDialog(){
        if (isShow()){
            mDialogPositiveButton.setOnClickListener(null);
            mDialogNegativeButton.setOnClickListener(null);
            super.hideView();
        }
    }

    @Override
    protected ViewPropertyAnimator transactionShow(){
        // The screen height is used as the start offset. On a 1920-pixel-high display the box
        // starts at translationY -1920 and drops to 0 in 150 ms.
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        mDialogBox.clearAnimation();
        mDialogBox.setTranslationY(-p.y);

        mDialogBox.animate()
                .setDuration(150)
                .translationY(0)
                .start();

        mView.setVisibility(View.VISIBLE);
        mView.clearAnimation();
        mView.setAlpha(0);

        // LauncherUI starts this returned animator, and hideView hangs its end action on it, so
        // the 300 ms fade, not the 150 ms slide, decides when a transition is finished.
        return mView.animate()
                .setDuration(300)
                .alpha(1);
    }

    @Override
    protected ViewPropertyAnimator transactionHide() {
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        mDialogBox.clearAnimation();
        // This mirrors the show: the box moves from 0 down by one screen height while the overlay
        // fades to 0.
        mDialogBox.setTranslationY(0);

        mDialogBox.animate()
                .setDuration(150)
                .translationY(p.y)
                .start();

        mView.setVisibility(View.VISIBLE);
        mView.clearAnimation();
        mView.setAlpha(1);

        return mView.animate()
                .setDuration(300)
                .alpha(0);
    }

    @Override
    protected void onCreateView(){
        // An existing view is kept, so re-entry cannot inflate a second overlay.
        if (isShow()){
            return;
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_dialog, null);

        // The cast below expects the launcher container to give the view FrameLayout layout
        // params.
        mContext.getLauncherUI().addView(mView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(params);

        mDialogBox = (FrameLayout) mView.findViewById(R.id.dialog_layout);
        mDialogImage = (ImageView) mView.findViewById(R.id.dialog_image);
        mDialogText = (TextView) mView.findViewById(R.id.dialog_text);
        mDialogPositiveText = (TextView) mView.findViewById(R.id.dialog_positive_text);
        mDialogNegativeText = (TextView) mView.findViewById(R.id.dialog_negative_text);
        mDialogPositiveButton = (FrameLayout) mView.findViewById(R.id.dialog_positive);
        mDialogNegativeButton = (FrameLayout) mView.findViewById(R.id.dialog_negative);

        // The view starts GONE, and transactionShow makes it visible.
        mView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroyView(){
        // The superclass removes the view and nulls mView first, so the replayed showDialog sees
        // isShow false and builds a new dialog.
        super.onDestroyView();
        if (mCloseListener != null){
            mCloseListener.onClosed();
            mCloseListener = null;
        }
    }

    @Override
    public boolean onBackPressed(){
        if (isShow()){
            // Closing runs through whatever listener the negative button holds. A dialog without a
            // negative label has no listener set on that button, yet the back press is still
            // consumed.
            mDialogNegativeButton.performClick();
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean isModal(){
        // Reports false, unlike the FAQ and loading overlays.
        return false;
    }
}
