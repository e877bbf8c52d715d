/*
 * Runs a voice settings dialog as a Java layer over private native calls. create inflates the
 * layout and loads images. It then reads the enable switches and global volume from native code
 * and resets the player panel. Only after that does it attach listeners, each tagged with its own
 * code. switchPage toggles between a left and a right page. The static wrapper methods let other
 * classes reach the private natives. refreshPlayerInfo redraws the player panel for
 * selectedPlayerId and keeps the mute and unmute button backgrounds in step with the muted flag.
 */
package com.nornerel.core.ui.voice;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import com.nornerel.core.ui.InputWatcher;
import androidx.constraintlayout.widget.ConstraintLayout;

import voicesettings.CheckedChangeListener;
import voicesettings.DialogClickListener;
import voicesettings.SeekBarListener;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.DrawableLoader;

import java.io.UnsupportedEncodingException;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.BaseHud;

public class DialogVoiceSettings extends BaseHud {
    
    public SwitchCompat voiceEnableSwitch = null;
    public SwitchCompat voiceListSwitch = null;
    public ImageView playerStatusImage = null;
    public EditText playerIdInput = null;
    public TextView globalVolumeText = null;
    public SeekBar globalVolumeSeekBar = null;
    public TextView playerNameText = null;
    public TextView playerVolumeText = null;
    public SeekBar playerVolumeSeekBar = null;
    public AppCompatButton muteButton = null;
    public AppCompatButton unmuteButton = null;
    public FrameLayout leftMenu = null;
    public FrameLayout rightMenu = null;
    public ConstraintLayout leftLayout = null;
    public ConstraintLayout rightLayout = null;
    public AppCompatTextView leftText = null;
    public AppCompatTextView rightText = null;
    public AppCompatImageView leftSelectedImage = null;
    public AppCompatImageView rightSelectedImage = null;
    /**
     * -1 at start; refreshPlayerInfo changes nothing unless native code reports this id as an
     * existing player.
     */
    public int selectedPlayerId = -1;
    /**
     * Records which button background has been transitioned. False means unmute has run
     * startTransition and mute has not. create, refreshPlayerInfo and resetPlayerInfo all keep
     * this true.
     */
    public boolean muted = false;
    
    /**
     * One Animation object shared by both pages; switchPage restarts it on whichever layout it
     * shows.
     */
    public final Animation scaleAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.scale);

    public DialogVoiceSettings(NvEventQueueActivity nvEventQueueActivity) {
        super(nvEventQueueActivity);
    }

    /**
     * This method and the other static wrappers below each pass straight through to one private
     * native, the only route for code outside the class.
     */
    public static boolean applyVoiceActive(DialogVoiceSettings settings, boolean active) {
        return settings.setVoiceActive(active);
    }

    public static int fetchPlayerVolume(DialogVoiceSettings settings, int playerId) {
        return settings.getPlayerVolume(playerId);
    }

    public static boolean applyPlayerMuted(DialogVoiceSettings settings, int playerId, boolean muted) {
        return settings.setPlayerMuted(playerId, muted);
    }

    public static boolean applyVoiceListActive(DialogVoiceSettings settings, boolean active) {
        return settings.setVoiceListActive(active);
    }

    public static boolean applyGlobalVolume(DialogVoiceSettings settings, int volume) {
        return settings.setGlobalVolume(volume);
    }

    public static int fetchGlobalVolume(DialogVoiceSettings settings) {
        return settings.getGlobalVolume();
    }

    public static boolean playerExists(DialogVoiceSettings settings, int i) {
        return settings.isPlayerExists(i);
    }

    // Shows name, voice status, volume and mute state of the selected player.
    public static void refreshPlayerInfo(DialogVoiceSettings settings) {
        // For an id native code does not report, nothing is updated and the previous display stays
        // on screen.
        if (settings.isPlayerExists(settings.selectedPlayerId)) {
            try {
                // Native code returns the name as raw bytes, decoded here as windows-1251; the dot
                // is green when the player has voice, red otherwise.
                settings.playerNameText.setText(new String(settings.getPlayerName(settings.selectedPlayerId), "windows-1251"));
                settings.playerStatusImage.setImageResource(settings.isPlayerHasVoice(settings.selectedPlayerId) ? R.drawable.green_cycle
                        : R.drawable.red_cycle);
                settings.playerStatusImage.setVisibility(View.VISIBLE);
            } catch (UnsupportedEncodingException e) {
                // If the charset is unavailable, the name is blanked and the dot hidden, but
                // volume and mute state below still refresh.
                e.printStackTrace();
                settings.playerNameText.setText("");
                settings.playerStatusImage.setVisibility(View.INVISIBLE);
            }
            int playerVolume = settings.getPlayerVolume(settings.selectedPlayerId);
            // Example: a volume of 75 shows 75% and animates the seek bar to 75, since the second
            // setProgress argument asks for animation.
            settings.playerVolumeText.setText(playerVolume + "%");
            settings.playerVolumeSeekBar.setProgress(playerVolume, true);
            boolean playerMuted = settings.isPlayerMuted(settings.selectedPlayerId);
            // Backgrounds transition only when the native mute state differs from the flag, so
            // refreshing an unchanged player does not toggle them again.
            if (settings.muted != playerMuted) {
                // Muted: the mute background runs forward and the unmute one reverses; the unmuted
                // branch is the mirror image.
                if (playerMuted) {
                    ((TransitionDrawable) settings.muteButton.getBackground()).startTransition(150);
                    ((TransitionDrawable) settings.unmuteButton.getBackground()).reverseTransition(150);
                } else {
                    ((TransitionDrawable) settings.unmuteButton.getBackground()).startTransition(150);
                    ((TransitionDrawable) settings.muteButton.getBackground()).reverseTransition(150);
                }
                // Stored last, so the next refresh compares against what is now drawn.
                settings.muted = playerMuted;
            }
        }
    }

    public static boolean applyPlayerVolume(DialogVoiceSettings settings, int playerId, int volume) {
        return settings.setPlayerVolume(playerId, volume);
    }

    @Override
    
    public final void create() {
        if (isCreated()) {
            return;
        }
        // With a null parent, params come from addView, where -1 by -1 is MATCH_PARENT both ways.
        this.rootView = (ViewGroup) ((LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_voice_settings, (ViewGroup) null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(this.rootView, -1, -1);
        DrawableLoader.loadBackground((ImageView) this.rootView.findViewById(R.id.voice_bg), "voice_bg", this.activity);
        DrawableLoader.load((ImageView) this.rootView.findViewById(R.id.voice_micro), "voice_micro", this.activity);
        DrawableLoader.load((ImageView) this.rootView.findViewById(R.id.voice_human), "voice_human", this.activity);
        DrawableLoader.load((ImageView) this.rootView.findViewById(R.id.voice_input), "voice_input", this.activity);
        DrawableLoader.load((ImageView) this.rootView.findViewById(R.id.voice_item_bg0), "voice_item_bg", this.activity);
        DrawableLoader.load((ImageView) this.rootView.findViewById(R.id.voice_item_bg1), "voice_item_bg", this.activity);
        DrawableLoader.load((ImageView) this.rootView.findViewById(R.id.left_image_selected), "voice_left_item", this.activity);
        DrawableLoader.load((ImageView) this.rootView.findViewById(R.id.right_image_selected), "voice_right_item", this.activity);
        this.leftSelectedImage = (AppCompatImageView) this.rootView.findViewById(R.id.left_image_selected);
        this.rightSelectedImage = (AppCompatImageView) this.rootView.findViewById(R.id.right_image_selected);
        this.leftLayout = (ConstraintLayout) this.rootView.findViewById(R.id.left_layout);
        this.rightLayout = (ConstraintLayout) this.rootView.findViewById(R.id.right_layout);
        this.leftText = (AppCompatTextView) this.rootView.findViewById(R.id.left_text_selected);
        this.rightText = (AppCompatTextView) this.rootView.findViewById(R.id.right_text_selected);
        this.leftMenu = (FrameLayout) this.rootView.findViewById(R.id.leftMenu);
        this.rightMenu = (FrameLayout) this.rootView.findViewById(R.id.rightMenu);
        // 0 is View.VISIBLE; switchPage(0) below then fades the right highlight to alpha 0 while
        // the left one goes to 1.
        this.leftSelectedImage.setVisibility(0);
        this.rightSelectedImage.setVisibility(0);
        this.voiceEnableSwitch = (SwitchCompat) this.rootView.findViewById(R.id.switch_voice_enable);
        this.voiceListSwitch = (SwitchCompat) this.rootView.findViewById(R.id.switch_voice_list);
        this.globalVolumeText = (TextView) this.rootView.findViewById(R.id.text_basic_volume);
        this.globalVolumeSeekBar = (SeekBar) this.rootView.findViewById(R.id.seek_basic_volume);
        this.playerIdInput = (EditText) this.rootView.findViewById(R.id.edittext_player_id);
        this.playerNameText = (TextView) this.rootView.findViewById(R.id.text_player_name);
        this.playerStatusImage = (ImageView) this.rootView.findViewById(R.id.image_player_status);
        this.playerVolumeText = (TextView) this.rootView.findViewById(R.id.text_player_volume);
        this.playerVolumeSeekBar = (SeekBar) this.rootView.findViewById(R.id.seek_player_volume);
        this.muteButton = (AppCompatButton) this.rootView.findViewById(R.id.mute_player_button);
        this.unmuteButton = (AppCompatButton) this.rootView.findViewById(R.id.unmute_player_button);
        ((TransitionDrawable) this.unmuteButton.getBackground()).startTransition(150);
        // The unmute background starts transitioned and muted is false, the same pairing
        // refreshPlayerInfo and resetPlayerInfo produce for an unmuted player; resetPlayerInfo
        // below therefore skips its mute branch.
        this.muted = false;
        switchPage(0);
        // Initial values are set before any listener is attached further down, so these calls fire
        // no checked-change or seek-bar callbacks that would write back to native code.
        this.voiceEnableSwitch.setChecked(isVoiceActive());
        this.voiceListSwitch.setChecked(isVoiceListActive());
        int globalVolume = getGlobalVolume();
        // Example: a global volume of 40 shows 40% with the bar at 40.
        this.globalVolumeText.setText(globalVolume + "%");
        this.globalVolumeSeekBar.setProgress(globalVolume);
        resetPlayerInfo();
        this.rootView.setOnClickListener(new DialogClickListener(this, 2));
        // Touching either a tab's frame or its text animates the text; the frame and the text
        // still get separate click codes.
        this.leftMenu.setOnTouchListener(new ButtonAnimator(this.activity, this.leftText));
        this.leftText.setOnTouchListener(new ButtonAnimator(this.activity, this.leftText));
        this.leftMenu.setOnClickListener(new DialogClickListener(this, 3));
        this.leftText.setOnClickListener(new DialogClickListener(this, 4));
        this.rightMenu.setOnTouchListener(new ButtonAnimator(this.activity, this.rightText));
        this.rightText.setOnTouchListener(new ButtonAnimator(this.activity, this.rightText));
        this.rightMenu.setOnClickListener(new DialogClickListener(this, 5));
        this.rightText.setOnClickListener(new DialogClickListener(this, 6));
        // The number given to each listener tells controls apart: switches 0 and 1, seek bars 0
        // for the player and 1 for global, and 11 for the player id field.
        this.voiceEnableSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        this.voiceListSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        this.globalVolumeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
        this.playerIdInput.addTextChangedListener(new InputWatcher(this, 11));
        this.playerVolumeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        this.muteButton.setOnTouchListener(new ButtonAnimator(this.activity, this.muteButton));
        // Mute is click code 0 and unmute 1; codes 2 to 6 went to the root and the two tab
        // controls.
        this.muteButton.setOnClickListener(new DialogClickListener(this, 0));
        this.unmuteButton.setOnTouchListener(new ButtonAnimator(this.activity, this.unmuteButton));
        this.unmuteButton.setOnClickListener(new DialogClickListener(this, 1));
    }

    public final void switchPage(int index) {
        // Only 0 and 1 are handled; any other index leaves both pages as they are.
        if (index == 0) {
            this.leftLayout.setVisibility(View.VISIBLE);
            // The shown page scales in while the other is set to GONE at once, and the two
            // highlight images cross-fade over 150 ms.
            this.leftLayout.startAnimation(this.scaleAnimation);
            this.leftSelectedImage.animate().alpha(1.0f).setDuration(150L);
            this.rightLayout.setVisibility(View.GONE);
            this.rightSelectedImage.animate().alpha(0.0f).setDuration(150L);
        }
        else if (index == 1) {
            this.rightLayout.setVisibility(View.VISIBLE);
            this.rightLayout.startAnimation(this.scaleAnimation);
            this.rightSelectedImage.animate().alpha(1.0f).setDuration(150L);
            this.leftLayout.setVisibility(View.GONE);
            this.leftSelectedImage.animate().alpha(0.0f).setDuration(150L);
        }
    }

    /**
     * Private natives; each setter's boolean result is passed back unchanged by its static
     * wrapper.
     */
    private native boolean setVoiceActive(boolean active);

    private native boolean setVoiceListActive(boolean active);

    private native boolean isVoiceActive();

    private native boolean isVoiceListActive();

    private native boolean setGlobalVolume(int volume);

    private native int getGlobalVolume();

    /**
     * Returns raw bytes rather than a String; refreshPlayerInfo decodes them as windows-1251.
     */
    private native byte[] getPlayerName(int playerId);

    private native boolean isPlayerExists(int playerId);

    private native boolean isPlayerHasVoice(int playerId);

    private native boolean setPlayerVolume(int playerId, int volume);

    private native int getPlayerVolume(int playerId);

    private native boolean setPlayerMuted(int playerId, boolean muted);

    private native boolean isPlayerMuted(int playerId);

    public final void resetPlayerInfo() {
        // 4 is View.INVISIBLE, so the status dot keeps its space in the layout while no player is
        // shown.
        this.playerStatusImage.setVisibility(4);
        this.playerNameText.setText("");
        this.playerVolumeText.setText("0%");
        this.playerVolumeSeekBar.setProgress(0, true);
        // Only when the muted state is drawn are the backgrounds flipped back, leaving unmute
        // transitioned and muted false.
        if (this.muted) {
            ((TransitionDrawable) this.unmuteButton.getBackground()).startTransition(150);
            ((TransitionDrawable) this.muteButton.getBackground()).reverseTransition(150);
            this.muted = false;
        }
    }

    
}
