/*
 * Builds the in-game HUD from the hud layout and keeps it in step with client variables until it
 * is hidden again. create inflates the views, wires every button to a listener carrying its own
 * integer code, and registers listeners on many client-variable keys. hide detaches the same
 * listeners, stops the radar animator and clears the three handlers. A static flag makes the radar
 * bitmaps get packed and sent to native code only once per process. Panel state is held in each
 * view's R.id.pizdec tag as 0 (View.VISIBLE) or 8 (View.GONE), written as soon as an animation
 * starts. Visibility checks read that tag, so a request for a state that is already the target is
 * skipped.
 */
package com.nornerel.core.ui.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.nornerel.core.ui.IndexedClickListener;
import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import names.ResourceNames;

import com.nornerel.core.ClientVars;
import com.nornerel.core.ui.ProgressAnimator;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import callbacks.HudTimerTask;

import com.nornerel.core.ui.DrawableLoader;


import com.dalrania.matrplauncher.animator.ButtonAnimator;

import rpc.RpcType;

import com.nornerel.core.ui.BaseHud;
import com.nornerel.core.ui.ErrorLog;
import com.nornerel.core.ui.ViewEffects;
import com.nornerel.core.ui.VisibilityEndAction;

import com.nornerel.core.ui.ResourceHelper;



import listeners.HudRpcHandler;

import androidx.core.content.ContextCompat;

/**
 * Clicks reach the private native methods through the static notify* wrappers. Other classes in
 * the package call these with this instance.
 */
public class HudManager extends BaseHud {
    /**
     * Static, so it survives hide and a later create. It is set only after setRadarTexture has
     * received the packed bitmaps.
     */
    public static boolean radarTextureLoaded;
    public static long lastUpdateTime;
    /**
     * Index of the gift slot shown on the gift button, or -1 when no slot has usable text. It is
     * static, so the choice carries over between HUD builds; updateGiftButton checks it again
     * before using it.
     */
    public static int giftIndex = -1;

    static {
        // Runs once when the class loads, so an NvEventQueueActivity instance must already exist
        // then. These four handlers are registered once per process and are never removed in hide.
        final NvEventQueueActivity activity = NvEventQueueActivity.getInstance();

        activity.getClientVars().addListener("client_hud_visible", new HudVarHandler(0), true);
        activity.getClientVars().addListener("client_net_inited", new HudVarHandler(1), true);

        activity.getClientVars().addListener("client_keyboard_analytics", new HudVarHandler(2), true);
        activity.getClientVars().addListener("client_hud_analytics", new HudVarHandler(3), true);
    }

    // HUD
    public ViewGroup hudLayout;
    public FrameLayout wantedLayout;
    public TextView wantedText;
    public TextView moneyText;
    /**
     * Four slots, filled in create from views whose ids are built from "stat_" plus the slot
     * index. Each slot's progress bar is the stat_progress child of that view.
     */
    public final StatSlot[] statSlots = new StatSlot[4];

    public FrameLayout btnBp;
    public FrameLayout btnShop;
    public FrameLayout btnShopX2;

    public FrameLayout weaponGzLayout;

    public FrameLayout weaponMeleeLayout;
    public ImageView weaponMeleeImage;

    public FrameLayout weaponAmmoLayout;
    public ImageView weaponAmmoImage;
    public TextView weaponAmmoText;

    public FrameLayout chatButton;
    public ImageView chatIcon;

    public LinearLayout buttonsLayout1;
    /**
     * Seven buttons, looked up by names built from "btn_" plus the index. Each one is paired with
     * a "client_buttons_<i>" key in create.
     */
    public final FrameLayout[] buttons = new FrameLayout[7];

    public FrameLayout eventButton;
    public FrameLayout eventExtraLayout;
    public TextView eventText;
    public ImageView eventImage;

    public FrameLayout giftLayout;
    public ImageView giftIcon;
    public TextView giftText;
    public ImageView giftHide;

    public FrameLayout touchpadButton;
    public ImageView touchpadIcon;

    public FrameLayout touchpadNew;

    public FrameLayout touchpadSmsButton;
    public TextView touchpadSmsText;

    public LinearLayout touchpadCall;
    public ImageView touchpadImage;
    public TextView touchpadImageTimer;
    public TextView touchpadName;
    public CardView touchpadDecline;
    public TextView touchpadDeclineTimer;
    public CardView touchpadAccept;
    public ImageView touchpadArrow;

    public LinearLayout gpsLayout;
    public TextView gpsText;

    public LinearLayout blipLayout;
    public TextView blipText;

    public FrameLayout voiceButton;
    public ImageView voiceActiveIcon;
    public ImageView voiceInactiveIcon;
    public ImageView voiceMutedIcon;

    public FrameLayout questButton;
    public ImageView questImage;
    public ImageView questAlert;

    public LinearLayout questLayout;
    public TextView questCaption;
    public TextView questText;
    public TextView questBtnOptional;
    public LinearLayout questBtnHide;

    public FrameLayout notifyButton;

    /**
     * All three handlers post to the main thread and are cleared in hide.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler questHandler = new Handler(Looper.getMainLooper());
    public final Handler eventHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs 0 to 10000 over 10000 ms with a linear curve and passes each tick to a HudTimerTask
     * with code 27. It is created in create, and hide nulls it, so it exists only while the HUD is
     * built.
     */
    public ProgressAnimator radarAnimator;

    /**
     * These three arrays have five entries each, one per gift slot. create allocates them and hide
     * sets them to null, so updateGiftButton may only run between those two calls.
     */
    public int[] giftTypes;
    public int[] giftStates;
    public String[] giftTexts;

    public boolean hudInitialized = false;
    /**
     * Each listener instance serves every key it is registered on in create, and each is removed
     * from the same keys in hide.
     */
    public final HudVarListener clientVarListener = new HudVarListener(this, 2);
    public final HudVarListener giftTextListener = new HudVarListener(this, 1);
    public final HudVarListener timeListener = new HudVarListener(this, 0);
    private native void onDonateButtonPressed();

    private native void onWeaponClicked();

    private native void onButtonClicked(final int id);

    private native void onVoiceClicked();

    public native void onBattlePassButtonPressed();

    /**
     * Receives the buffer from create: a 24-byte header of six little-endian ints (bg length, fg
     * length, width, height, start x, start y), then the bg PNG, then the fg PNG.
     */
    private native void setRadarTexture(final byte[] data);

    /**
     * Takes the radar bounds in pixels, in the order start x, end y, end x, start y.
     */
    private native void setRadarSizes(final float sx, final float sy, final float ex, final float ey);

    public HudManager(final NvEventQueueActivity activity) {
        super(activity);

        // This is registered in the constructor, not in create, and hide does not unregister it.
        // HUD RPCs therefore keep reaching this instance across hide and create cycles.
        activity.getRakClient().RegisterAsCustomRemoteProcedureCall(RpcType.HUD, new HudRpcHandler(this, 12));
    }

    /**
     * Each static wrapper lets a caller outside the class invoke the matching private native
     * method on the given manager.
     */
    public static void notifyDonateButtonPressed(final HudManager manager) {
        manager.onDonateButtonPressed();
    }

    public static void notifyWeaponClicked(final HudManager manager) {
        manager.onWeaponClicked();
    }

    public static void notifyButtonClicked(final HudManager manager, final int id) {
        manager.onButtonClicked(id);
    }

    public static void notifyVoiceClicked(final HudManager manager) {
        manager.onVoiceClicked();
    }

    @Override
    public final void onActivated() {
        // Every activation clears the quest variables. If the views exist, it also brings the HUD
        // back in place of the quest panel.
        resetQuest();
    }

    @Override
    public final void create() {
        // A repeated create is a no-op, so views and listeners are never registered twice.
        if (isCreated()) {
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated without a parent and then added to the back UI layout with -1, -1,
        // which is MATCH_PARENT for both width and height.
        rootView = (ViewGroup) inflater.inflate(R.layout.hud, null);
        NvEventQueueActivity.getInstance().getBackUILayout().addView(rootView, -1, -1);

        hudLayout = rootView.findViewById(R.id.hud_layout);

        wantedLayout = rootView.findViewById(R.id.wanted_layout);
        wantedText = rootView.findViewById(R.id.wanted_text);
        moneyText = rootView.findViewById(R.id.money_text);

        for (int i = 0; i < 4; i++) {
            final StatSlot statSlot = new StatSlot(10, 0);
            statSlots[i] = statSlot;
            statSlot.layout = (LinearLayout) ResourceHelper.findViewByName(activity, activity.getResources(), ResourceNames.withIndex("stat_", i), "id", rootView);
            statSlot.progressBar = (ProgressBar) ((LinearLayout) statSlot.layout).findViewById(R.id.stat_progress);
        }

        btnBp = rootView.findViewById(R.id.btn_bp);
        btnShop = rootView.findViewById(R.id.btn_shop);
        btnShopX2 = rootView.findViewById(R.id.btn_shop_x2);

        weaponGzLayout = rootView.findViewById(R.id.weapon_gz_layout);

        weaponMeleeLayout = rootView.findViewById(R.id.weapon_melee_layout);
        weaponMeleeImage = rootView.findViewById(R.id.weapon_melee_image);

        weaponAmmoLayout = rootView.findViewById(R.id.weapon_ammo_layout);
        weaponAmmoImage = rootView.findViewById(R.id.weapon_ammo_image);
        weaponAmmoText = rootView.findViewById(R.id.weapon_ammo_text);

        chatButton = rootView.findViewById(R.id.hud_chat_btn);
        chatIcon = rootView.findViewById(R.id.chat_icon);

        buttonsLayout1 = rootView.findViewById(R.id.buttons_layout_1);
        for (int i = 0; i < 7; i++) {
            buttons[i] = (FrameLayout) ResourceHelper.findViewByName(activity, activity.getResources(), ResourceNames.withIndex("btn_", i), "id", rootView);
        }

        eventButton = rootView.findViewById(R.id.btn_event);
        eventExtraLayout = rootView.findViewById(R.id.btn_event_extra_layout);
        eventText = rootView.findViewById(R.id.btn_event_text);
        eventImage = rootView.findViewById(R.id.btn_event_image);

        giftLayout = rootView.findViewById(R.id.gift_layout);
        giftIcon = rootView.findViewById(R.id.gift_icon);
        giftText = rootView.findViewById(R.id.gift_text);
        giftHide = rootView.findViewById(R.id.gift_hide);

        touchpadButton = rootView.findViewById(R.id.btn_touchpad);
        touchpadIcon = rootView.findViewById(R.id.btn_touchpad_icon);
        touchpadNew = rootView.findViewById(R.id.btn_touchpad_new);

        touchpadSmsButton = rootView.findViewById(R.id.btn_touchpad_sms);
        touchpadSmsText = rootView.findViewById(R.id.btn_touchpad_sms_text);

        touchpadCall = rootView.findViewById(R.id.touchpad_call);
        touchpadImage = rootView.findViewById(R.id.touchpad_image);
        touchpadImageTimer = rootView.findViewById(R.id.touchpad_image_timer);
        touchpadName = rootView.findViewById(R.id.touchpad_name);

        touchpadDecline = rootView.findViewById(R.id.touchpad_decline);
        touchpadDeclineTimer = rootView.findViewById(R.id.touchpad_decline_timer);

        touchpadAccept = rootView.findViewById(R.id.touchpad_accept);

        touchpadArrow = rootView.findViewById(R.id.toucpad_arrow);

        gpsLayout = rootView.findViewById(R.id.gps_layout);
        gpsText = rootView.findViewById(R.id.gps_text);

        blipLayout = rootView.findViewById(R.id.blip_layout);
        blipText = rootView.findViewById(R.id.blip_text);

        voiceButton = rootView.findViewById(R.id.btn_voice);
        voiceActiveIcon = rootView.findViewById(R.id.btn_voice_active);
        voiceInactiveIcon = rootView.findViewById(R.id.btn_voice_inactive);
        voiceMutedIcon = rootView.findViewById(R.id.btn_voice_muted);

        questButton = rootView.findViewById(R.id.btn_quest);
        questImage = rootView.findViewById(R.id.btn_quest_image);
        questAlert = rootView.findViewById(R.id.btn_quest_alert);

        questLayout = rootView.findViewById(R.id.quest_layout);
        questCaption = rootView.findViewById(R.id.quest_caption);
        questText = rootView.findViewById(R.id.quest_text);
        questBtnOptional = rootView.findViewById(R.id.quest_btn_optional);
        questBtnHide = rootView.findViewById(R.id.quest_btn_hide);

        notifyButton = rootView.findViewById(R.id.notify_btn);

        // Radar Texture
        final float radarSize = activity.getResources().getDimensionPixelSize(R.dimen._92sdp);

        // All the padding and size values below are in pixels, read from the _9sdp and _92sdp
        // dimensions.
        final int inPadding = activity.getResources().getDimensionPixelSize(R.dimen._9sdp);
        // Because outPadding is zero, every plus or minus outPadding term below has no effect.
        final int outPadding = 0;

        // Example: inPadding 27 and radarSize 276 give startX = startY = 27 and endX = endY = 303.
        final float sizeStartX = outPadding + inPadding;
        final float sizeEndX = sizeStartX + radarSize;

        final float sizeStartY = outPadding + inPadding;
        final float sizeEndY = sizeStartY + radarSize;

        // The y bounds are passed bottom first and then top. With the numbers above, the call is
        // (27, 303, 303, 27).
        setRadarSizes(
                sizeStartX - outPadding,
                sizeEndY - outPadding,
                sizeEndX - outPadding,
                sizeStartY + outPadding
        );

        // The flag is static, so the radar texture is built and uploaded once per process, not
        // once per HUD build. It only becomes true after a successful upload, so a missing
        // drawable or a size mismatch means the next create tries again.
        if (!radarTextureLoaded) {
            // getDrawable can return null. In that case the error is logged, the flag stays false
            // and the next create tries again.
            final Drawable bgDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_hud_map);
            final Drawable fgDrawable = ContextCompat.getDrawable(activity, R.drawable.fg_hud_map);

            if (bgDrawable == null || fgDrawable == null) {
                ErrorLog.error("hudlog", "Radar texture not found!");
            } else {
                // The width equals radarSize cut to an int, for example 276 pixels. Both bitmaps
                // use this size.
                final int drawableWidth = (int) (sizeEndX - sizeStartX);
                final int drawableHeight = (int) (sizeEndY - sizeStartY);

                // Each drawable is stretched over a whole ARGB_8888 bitmap of the radar size and
                // then encoded as PNG. The quality value 100 has no effect on PNG output, which is
                // lossless.
                final Bitmap bgBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
                final Canvas bgCanvas = new Canvas(bgBitmap);
                bgDrawable.setBounds(0, 0, bgCanvas.getWidth(), bgCanvas.getHeight());
                bgDrawable.draw(bgCanvas);

                final Bitmap fgBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
                final Canvas fgCanvas = new Canvas(fgBitmap);
                fgDrawable.setBounds(0, 0, fgCanvas.getWidth(), fgCanvas.getHeight());
                fgDrawable.draw(fgCanvas);

                final ByteArrayOutputStream bgStream = new ByteArrayOutputStream();
                bgBitmap.compress(Bitmap.CompressFormat.PNG, 100, bgStream);
                final byte[] bgArray = bgStream.toByteArray();

                final ByteArrayOutputStream fgStream = new ByteArrayOutputStream();
                fgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fgStream);
                final byte[] fgArray = fgStream.toByteArray();

                // The width and height are read before the bitmaps are recycled, because recycled
                // bitmaps are not used again.
                final int width = bgBitmap.getWidth();
                final int height = bgBitmap.getHeight();

                // If the sizes differ, the error is logged and nothing is sent. radarTextureLoaded
                // stays false, so a later create retries.
                if (bgBitmap.getWidth() != fgBitmap.getWidth() || bgBitmap.getHeight() != fgBitmap.getHeight()) {
                    ErrorLog.error("hudlog", "Radar texture not loaded!");
                } else {
                    // Recycling is safe at this point because only the PNG byte arrays are used
                    // from here on.
                    bgBitmap.recycle();
                    fgBitmap.recycle();

                    Log.d("hudlog", "Radar bg size: " + bgArray.length + " bytes");
                    Log.d("hudlog", "Radar fg size: " + fgArray.length + " bytes");

                    // Header of six little-endian ints, followed by both PNG images
                    final ByteBuffer byteBuffer = ByteBuffer.allocate(24 + bgArray.length + fgArray.length);
                    // ByteBuffer writes big-endian by default, so each int is reversed first to
                    // make it little-endian. A bg length of 1000 (0x3E8) is stored as the bytes E8
                    // 03 00 00. The 24 header bytes are these six ints.
                    byteBuffer.putInt(Integer.reverseBytes(bgArray.length));
                    byteBuffer.putInt(Integer.reverseBytes(fgArray.length));
                    byteBuffer.putInt(Integer.reverseBytes(width));
                    byteBuffer.putInt(Integer.reverseBytes(height));
                    byteBuffer.putInt(Integer.reverseBytes((int) sizeStartX));
                    byteBuffer.putInt(Integer.reverseBytes((int) sizeStartY));
                    byteBuffer.put(bgArray);
                    byteBuffer.put(fgArray);

                    // The buffer was sized exactly to the header plus both images, so the backing
                    // array holds the full payload with nothing unused.
                    setRadarTexture(byteBuffer.array());

                    radarTextureLoaded = true;
                }
            }
        }
        activity.getChatManager().getClass();
        // A chatCount of 0 shows the active chat icon and 1 shows the middle icon. Any other value
        // shows the inactive icon.
        final int chatCount = ChatManager.chatCount;

        chatIcon.setImageResource(
                chatCount == 0 ? R.drawable.ic_hud_chat_active :
                        chatCount == 1 ? R.drawable.ic_hud_chat_middle :
                                R.drawable.ic_hud_chat_inactive
        );

        // These are the starting R.id.pizdec tags, 0 for shown and 8 for gone. animateVisibility,
        // toggleQuestPanel and openQuestPanel read them to skip transitions that are not needed.
        hudLayout.setTag(R.id.pizdec, 0);
        questLayout.setTag(R.id.pizdec, 8);

        touchpadCall.setTag(R.id.pizdec, 8);

        touchpadIcon.setTag(R.id.touchpad_image, 1);

        // Each button gets press feedback plus a HudClickListener. The integer tells the listener
        // which button fired, and the codes 0 to 15 are each used once in this class.
        ViewEffects.addPressFeedback(activity, btnBp);
        btnBp.setOnClickListener(new HudClickListener(this, 1));

        ViewEffects.addPressFeedback(activity, btnShop);
        btnShop.setOnClickListener(new HudClickListener(this, 2));

        ViewEffects.addPressFeedback(activity, weaponGzLayout);
        weaponGzLayout.setOnClickListener(new HudClickListener(this, 3));

        ViewEffects.addPressFeedback(activity, weaponMeleeLayout);
        weaponMeleeLayout.setOnClickListener(new HudClickListener(this, 4));

        ViewEffects.addPressFeedback(activity, weaponAmmoLayout);
        weaponAmmoLayout.setOnClickListener(new HudClickListener(this, 5));

        for (int i = 0; i < 7; i++) {
            ViewEffects.addPressFeedback(activity, buttons[i]);
            final int finalI = i;
            // The seven numbered buttons share one listener type that carries the button's index,
            // plus the code 24.
            buttons[i].setOnClickListener(new IndexedClickListener(this, finalI, 24));
        }

        ViewEffects.addPressFeedback(activity, eventButton);
        eventButton.setOnClickListener(new HudClickListener(this, 6));

        ViewEffects.addPressFeedback(activity, touchpadButton);
        touchpadButton.setOnClickListener(new HudClickListener(this, 7));

        // Accept and decline get touch feedback from their own ButtonAnimator rather than from the
        // helper used on the other buttons.
        touchpadAccept.setOnTouchListener(new ButtonAnimator(activity, touchpadAccept));
        touchpadAccept.setOnClickListener(new HudClickListener(this, 8));

        touchpadDecline.setOnTouchListener(new ButtonAnimator(activity, touchpadDecline));
        touchpadDecline.setOnClickListener(new HudClickListener(this, 9));

        ResourceHelper.setupImageButton(activity, giftHide);
        giftHide.setOnClickListener(new HudClickListener(this, 10));

        ViewEffects.addPressFeedback(activity, voiceButton);
        voiceButton.setOnClickListener(new HudClickListener(this, 11));

        ViewEffects.addPressFeedback(activity, chatButton);
        chatButton.setOnClickListener(new HudClickListener(this, 12));

        questButton.setOnClickListener(new HudClickListener(this, 13));

        ResourceHelper.setupTextButton(activity, questBtnOptional);
        questBtnOptional.setOnClickListener(new HudClickListener(this, 14));

        ResourceHelper.setupLayoutButton(activity, questBtnHide);
        questBtnHide.setOnClickListener(new HudClickListener(this, 15));

        // This restores whichever panel was open before the HUD was built. Visibility and tag are
        // set together, so the first toggle or open call sees the true state.
        if (activity.getClientVars().getInt("client_quest_isOpen") > 0) {
            hudLayout.setVisibility(View.GONE);
            hudLayout.setTag(R.id.pizdec, 8);

            questLayout.setVisibility(View.VISIBLE);
            questLayout.setTag(R.id.pizdec, 0);
        } else {
            hudLayout.setVisibility(View.VISIBLE);
            hudLayout.setTag(R.id.pizdec, 0);

            questLayout.setVisibility(View.GONE);
            questLayout.setTag(R.id.pizdec, 8);
        }
        // This applies the stored quest variables to the quest views, because the quest listeners
        // are not part of this file's registrations.
        updateQuestViews();

        // The gift arrays are allocated before the listener registrations below. Anything those
        // listeners trigger that reaches updateGiftButton therefore finds them in place.
        giftTypes = new int[5];
        giftStates = new int[5];
        giftTexts = new String[5];

        // One clientVarListener instance serves all of these integer keys. hide removes it from
        // the same list of keys.
        activity.getClientVars().addListener("client_health", clientVarListener, true);
        activity.getClientVars().addListener("client_eat", clientVarListener, true);
        activity.getClientVars().addListener("client_armor", clientVarListener, true);
        activity.getClientVars().addListener("client_breath", clientVarListener, true);
        activity.getClientVars().addListener("client_wanted", clientVarListener, true);
        activity.getClientVars().addListener("client_money", clientVarListener, true);
        activity.getClientVars().addListener("client_weapon", clientVarListener, true);
        activity.getClientVars().addListener("client_greenzone", clientVarListener, true);
        activity.getClientVars().addListener("client_weapon_ammo", clientVarListener, true);
        activity.getClientVars().addListener("client_weapon_total_ammo", clientVarListener, true);
        activity.getClientVars().addListener("client_bp_visible", clientVarListener, true);
        activity.getClientVars().addListener("client_shop_visible", clientVarListener, true);
        activity.getClientVars().addListener("client_buttons_all", clientVarListener, true);
        for (int i = 0; i < 7; i++) {
            activity.getClientVars().addListener("client_buttons_" + i, clientVarListener, true);
        }
        activity.getClientVars().addListener("client_buttons_event", clientVarListener, true);
        for (int i = 0; i < 5; i++) {
            // Gift text and call_name are strings, so they go through giftTextListener via
            // addStringListener. The click and icon flags of each of the five slots are integers.
            activity.getClientVars().addStringListener("hud_gift_text_" + i, giftTextListener, true);
            activity.getClientVars().addListener("hud_gift_clickable_" + i, clientVarListener, true);
            activity.getClientVars().addListener("hud_gift_icon_" + i, clientVarListener, true);
        }
        activity.getClientVars().addListener("hud_gift_hidden", clientVarListener, true);
        activity.getClientVars().addListener("hud_event_icon", clientVarListener, true);
        activity.getClientVars().addListener("hud_event_time", clientVarListener, true);

        // Long-valued listener, notified right away with the current value
        final ClientVars clientVars = activity.getClientVars();
        // This registers into the long-listener map by hand, creating the key's list on first use.
        // It then calls the listener once with the current value, using 0 when the key is missing
        // or the value is not a Long.
        final ConcurrentHashMap longListeners = clientVars.longListeners;
        ArrayList list = (ArrayList) longListeners.get("hud_event_time_ms");
        if (list == null) {
            list = new ArrayList<>();
            longListeners.put("hud_event_time_ms", list);
        }
        list.add(timeListener);
        final Object timeValue = clientVars.values.get("hud_event_time_ms");
        timeListener.onLongChanged(timeValue instanceof Long ? ((Long) timeValue).longValue() : 0L, "hud_event_time_ms");

        activity.getClientVars().addListener("client_gps", clientVarListener, true);
        activity.getClientVars().addListener("client_blip", clientVarListener, true);
        activity.getClientVars().addListener("client_voice", clientVarListener, true);
        activity.getClientVars().addListener("fcm_notify", clientVarListener, true);
        activity.getClientVars().addListener("touchpad_btn_type", clientVarListener, true);
        activity.getClientVars().addListener("touchpad_sms_count", clientVarListener, true);
        activity.getClientVars().addListener("call_type", clientVarListener, true);
        activity.getClientVars().addListener("call_image", clientVarListener, true);
        activity.getClientVars().addStringListener("call_name", giftTextListener, true);

        // The animator is started at the end of create, after every view it might touch has been
        // found.
        radarAnimator = new ProgressAnimator(0f, 10000f);
        radarAnimator.tickListener = new HudTimerTask(this, 27);
        radarAnimator.interpolator = new LinearInterpolator();
        radarAnimator.duration = 10000L;
        radarAnimator.start();
    }

    @Override
    public final void hide() {
        // The base hide runs first, before the animator, the gift arrays and the listeners are
        // torn down here.
        super.hide();

        // Callbacks are detached before cancel, so whatever cancel does, it has no listener left
        // to call back into this manager.
        radarAnimator.tickListener = null;
        radarAnimator.endListener = null;
        radarAnimator.cancel();
        radarAnimator = null;

        // Once these are null, updateGiftButton must not run until create allocates the arrays
        // again.
        giftTypes = null;
        giftStates = null;
        giftTexts = null;

        final NvEventQueueActivity activity = this.activity;

        // Each removal here mirrors a registration in create. When a key is added or dropped in
        // one place, change the other to match.
        activity.getClientVars().removeListener("client_health", clientVarListener);
        activity.getClientVars().removeListener("client_eat", clientVarListener);
        activity.getClientVars().removeListener("client_armor", clientVarListener);
        activity.getClientVars().removeListener("client_breath", clientVarListener);
        activity.getClientVars().removeListener("client_wanted", clientVarListener);
        activity.getClientVars().removeListener("client_money", clientVarListener);
        activity.getClientVars().removeListener("client_weapon", clientVarListener);
        activity.getClientVars().removeListener("client_greenzone", clientVarListener);
        activity.getClientVars().removeListener("client_weapon_ammo", clientVarListener);
        activity.getClientVars().removeListener("client_weapon_total_ammo", clientVarListener);
        activity.getClientVars().removeListener("client_bp_visible", clientVarListener);
        activity.getClientVars().removeListener("client_shop_visible", clientVarListener);
        activity.getClientVars().removeListener("client_buttons_all", clientVarListener);
        for (int i = 0; i < 7; i++) {
            activity.getClientVars().removeListener("client_buttons_" + i, clientVarListener);
        }
        activity.getClientVars().removeListener("client_buttons_event", clientVarListener);
        for (int i = 0; i < 5; i++) {
            activity.getClientVars().removeListener("hud_gift_text_" + i, giftTextListener);
            activity.getClientVars().removeListener("hud_gift_clickable_" + i, clientVarListener);
            activity.getClientVars().removeListener("hud_gift_icon_" + i, clientVarListener);
        }
        activity.getClientVars().removeListener("hud_gift_hidden", clientVarListener);
        activity.getClientVars().removeListener("hud_event_icon", clientVarListener);
        activity.getClientVars().removeListener("hud_event_time", clientVarListener);
        activity.getClientVars().removeListener("hud_event_time_ms", timeListener);
        activity.getClientVars().removeListener("client_gps", clientVarListener);
        activity.getClientVars().removeListener("client_blip", clientVarListener);
        activity.getClientVars().removeListener("client_voice", clientVarListener);
        activity.getClientVars().removeListener("fcm_notify", clientVarListener);
        activity.getClientVars().removeListener("touchpad_btn_type", clientVarListener);
        activity.getClientVars().removeListener("touchpad_sms_count", clientVarListener);
        activity.getClientVars().removeListener("call_type", clientVarListener);
        activity.getClientVars().removeListener("call_image", clientVarListener);
        activity.getClientVars().removeListener("call_name", giftTextListener);

        // This drops any runnables still queued on the three main-thread handlers, so none of them
        // runs against a hidden HUD.
        handler.removeCallbacksAndMessages(null);
        questHandler.removeCallbacksAndMessages(null);
        eventHandler.removeCallbacksAndMessages(null);
    }

    public final void updateGiftButton() {
        // The current slot is kept while its text is longer than 5 characters; a text of 5 or
        // fewer counts as empty. Otherwise every slot is scanned, and because the loop has no
        // break, the highest qualifying index wins. Example: if slots 1 and 3 qualify, giftIndex
        // becomes 3.
        if (giftIndex == -1 || giftTexts[giftIndex] == null || giftTexts[giftIndex].length() <= 5) {
            giftIndex = -1;
            for (int i = 0; i < 5; i++) {
                if (giftTexts[i] != null && giftTexts[i].length() > 5) {
                    giftIndex = i;
                }
            }
        }

        final NvEventQueueActivity activity = this.activity;

        // The gift button is shown only when all buttons are enabled, the gift is not hidden and a
        // slot was found.
        final boolean visible = activity.getClientVars().getInt("client_buttons_all") > 0 && activity.getClientVars().getInt("hud_gift_hidden") == 0 && giftIndex != -1;

        // The animation fades over 150 ms and slides vertically by minus _21sdp. A target equal to
        // the current tag does nothing, so repeated updates do not restart it.
        animateVisibility(giftLayout, visible ? 0 : 8, 150, 0, -ResourceHelper.getDimension(R.dimen._21sdp));

        if (visible) {
            // Only state 1 makes the gift clickable. Any other state clears both the touch and
            // click listeners, so the layout stops reacting and gives no press feedback.
            if (giftStates[giftIndex] == 1) {
                ViewEffects.addPressFeedback(activity, giftLayout);
                giftLayout.setOnClickListener(new HudClickListener(this, 0));
            } else {
                giftLayout.setOnTouchListener(null);
                giftLayout.setOnClickListener(null);
            }

            // Type 0 uses gift0 and type 1 uses gift1. Any other type falls back to gift2.
            giftIcon.setImageResource(
                    giftTypes[giftIndex] == 0 ? R.drawable.ic_hud_gift0 :
                            giftTypes[giftIndex] == 1 ? R.drawable.ic_hud_gift1 :
                                    R.drawable.ic_hud_gift2
            );

            giftText.setText(DrawableLoader.toDisplay(giftTexts[giftIndex]));
        }

    }

    public final String formatTimeSeconds(final int paramInt) {
        // The argument is in milliseconds and is cut to whole seconds by integer division.
        // Example: 125999 gives 125 s, which is 2 minutes and 5 seconds, formatted with
        // fragment_hud_time_1. 59999 gives 59 s, which uses fragment_hud_time_2.
        final long secondsValue = paramInt / 1000;

        final int minutesValue = (int) Math.floor(secondsValue / 60.0d);

        if (minutesValue > 0) {
            return activity.getResources().getString(R.string.fragment_hud_time_1, minutesValue, secondsValue % 60);
        } else {
            return activity.getResources().getString(R.string.fragment_hud_time_2, secondsValue % 60);
        }
    }

    /**
     * The value is a duration. The formatter works in UTC with Locale.US, so the device's time zone
     * doesn't shift it. Below 3600000 (one hour) only minutes and seconds are shown.
     */
    public final String formatClock(final long paramLong) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(paramLong);

        // Example: 125000 gives "02:05" and 3725000 gives "01:02:05". HH is the hour of the day,
        // so 90000000 (25 hours) prints "01:00:00".
        SimpleDateFormat format = new SimpleDateFormat(paramLong < 3600000 ? "mm:ss" : "HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(localCalendar.getTime());
    }

    public final void toggleQuestPanel(final boolean skipShow) {
        // The closed state is recorded before the isCreated check, so it is kept even when no
        // views exist yet.
        activity.getClientVars().setInt(0, "client_quest_isOpen");

        if (!isCreated()) {
            return;
        }

        // The quest panel slides right by its measured width while fading over 300 ms. Its tag
        // becomes 8 at once, so checks made during the animation already see it as gone. A
        // HudAnimEndAction with code 2 runs when the animation ends.
        if (questLayout.getVisibility() == View.VISIBLE) {
            questLayout.clearAnimation();
            questLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            questLayout.setTag(R.id.pizdec, 8);

            questLayout.animate().translationX(questLayout.getMeasuredWidth())
                    .alpha(0.0f)
                    .setDuration(300L)
                    .withEndAction(new HudAnimEndAction(this, 2))
                    .start();
        }

        // When skipShow is true, the quest panel closes and the HUD stays hidden.
        if (!skipShow) {
            // The HUD is brought back when it is gone or when its tag says gone, which covers a
            // hide animation still running. It is reset to off-screen right and transparent first,
            // so the slide-in always starts from the same place.
            if (hudLayout.getVisibility() == View.GONE
                    || (int) hudLayout.getTag(R.id.pizdec) == 8) {
                hudLayout.setVisibility(View.VISIBLE);
                hudLayout.clearAnimation();
                hudLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                hudLayout.setTranslationX(hudLayout.getMeasuredWidth());
                hudLayout.setAlpha(0.0f);

                hudLayout.setTag(R.id.pizdec, 0);

                hudLayout.animate().translationX(0)
                        .alpha(1.0f)
                        .setDuration(300L)
                        .start();
            }
        }
    }

    public final void resetQuest() {
        // All quest integers are zeroed and the three quest strings are removed, even when no
        // views exist. The view work below runs only after create.
        activity.getClientVars().setInt(0, "client_quest_isAlive");
        activity.getClientVars().setInt(0, "client_quest_isAlert");
        activity.getClientVars().setInt(0, "client_quest_isOpen");
        activity.getClientVars().setInt(0, "client_quest_type");
        activity.getClientVars().removeValue("client_quest_caption");
        activity.getClientVars().removeValue("client_quest_text");
        activity.getClientVars().removeValue("client_quest_button");

        if (isCreated()) {
            // Pending quest posts are dropped before the panel is closed, so a delayed one cannot
            // reopen or refresh it afterwards.
            questHandler.removeCallbacksAndMessages(null);
            toggleQuestPanel(false);
            updateQuestViews();
        }
    }

    /**
     * newTag is the target visibility, 0 to show or 8 to hide. Any value other than 0 is handled
     * as a hide. If the view's tag already holds the target, the call returns, so repeated calls
     * do not restart the animation.
     */
    public final void animateVisibility(final View view, final int newTag, final int duration, final int slideX, final int slideY) {
        if (view.getTag(R.id.pizdec) != null && (int) view.getTag(R.id.pizdec) == newTag) {
            return;
        }

        view.setTag(R.id.pizdec, newTag);
        // The view is made visible even when hiding, so the fade-out can be seen. The
        // VisibilityEndAction receives newTag and runs when the animation finishes.
        view.setVisibility(View.VISIBLE);

        view.clearAnimation();

        // Showing starts at (slideX, slideY) with alpha 0 and moves to (0, 0) with alpha 1; hiding
        // does the reverse. For the gift button, slideY is minus _21sdp, so it drops in from above
        // and rises when it leaves.
        view.setTranslationX(newTag == View.VISIBLE ? slideX : 0);
        view.setTranslationY(newTag == View.VISIBLE ? slideY : 0);
        view.setAlpha(newTag == View.VISIBLE ? 0.0f : 1.0f);

        view.animate().alpha(newTag == View.VISIBLE ? 1.0f : 0.0f)
                .translationX(newTag == View.VISIBLE ? 0 : slideX)
                .translationY(newTag == View.VISIBLE ? 0 : slideY)
                .setDuration(duration)
                .withEndAction(new VisibilityEndAction(this, view, newTag, 10))
                .start();
    }

    /**
     * This touches the views without an isCreated check, so it must only be called once the HUD
     * is built. It mirrors toggleQuestPanel: the HUD slides out to the right while the quest panel
     * slides in.
     */
    public final void openQuestPanel() {
        activity.getClientVars().setInt(1, "client_quest_isOpen");

        if (hudLayout.getVisibility() == View.VISIBLE) {
            hudLayout.clearAnimation();
            hudLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            hudLayout.setTag(R.id.pizdec, 8);

            // The HUD's tag is set to 8 before it slides out, so a toggle during the 300 ms
            // animation still brings it back. A HudAnimEndAction with code 1 runs when the
            // animation ends.
            hudLayout.animate().translationX(hudLayout.getMeasuredWidth())
                    .alpha(0.0f)
                    .setDuration(300L)
                    .withEndAction(new HudAnimEndAction(this, 1))
                    .start();
        }

        // The quest panel is shown when it is gone or when its tag says gone, which covers a close
        // animation still running.
        if (questLayout.getVisibility() == View.GONE
                || (int) questLayout.getTag(R.id.pizdec) == 8) {
            questLayout.setVisibility(View.VISIBLE);
            questLayout.clearAnimation();
            questLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            questLayout.setTranslationX(questLayout.getMeasuredWidth());
            questLayout.setAlpha(0.0f);

            questLayout.setTag(R.id.pizdec, 0);

            questLayout.animate().translationX(0)
                    .alpha(1.0f)
                    .setDuration(300L)
                    .start();
        }
    }

    public final void updateQuestViews() {
        final NvEventQueueActivity activity = this.activity;

        // Background, caption, text and button are refreshed only while the quest is alive. Quest
        // type 0 selects the bg0 drawables and any other type selects bg1.
        if (activity.getClientVars().getInt("client_quest_isAlive") > 0) {
            questLayout.setBackgroundResource(activity.getClientVars().getInt("client_quest_type") == 0 ? R.drawable.hud_quest_bg0 :
                    R.drawable.hud_quest_bg1);

            questBtnOptional.setBackgroundResource(activity.getClientVars().getInt("client_quest_type") == 0 ? R.drawable.hud_quest_btn_bg0 :
                    R.drawable.hud_quest_btn_bg1);

            questBtnHide.setBackgroundResource(activity.getClientVars().getInt("client_quest_type") == 0 ? R.drawable.hud_quest_btn_bg0 :
                    R.drawable.hud_quest_btn_bg1);

            questCaption.setText(DrawableLoader.toDisplay(activity.getClientVars().getString("client_quest_caption")));

            final String questButton = activity.getClientVars().getString("client_quest_button");
            // An empty button label hides the optional button. Unlike the caption and text, a
            // label that is present is rendered as HTML.
            if (questButton.isEmpty()) {
                questBtnOptional.setVisibility(View.GONE);
            } else {
                questBtnOptional.setVisibility(View.VISIBLE);
                questBtnOptional.setText(Html.fromHtml(DrawableLoader.toHtml(questButton)));
            }

            questText.setText(DrawableLoader.toDisplay(activity.getClientVars().getString("client_quest_text")));
        }

        // The quest button image and the visibility of the quest button and alert are updated on
        // every call, alive or not. This is how resetQuest ends up hiding them both.
        questImage.setImageResource(activity.getClientVars().getInt("client_quest_type") == 0 ? R.drawable.quest_open_bg0 :
                R.drawable.quest_open_bg1);

        questButton.setVisibility(activity.getClientVars().getInt("client_quest_isAlive") > 0 ? View.VISIBLE : View.GONE);
        questAlert.setVisibility(activity.getClientVars().getInt("client_quest_isAlert") > 0 ? View.VISIBLE : View.GONE);
    }
}
