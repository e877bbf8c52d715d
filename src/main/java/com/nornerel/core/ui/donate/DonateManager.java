/*
 * Runs an in-game shop screen: it parses item records from packet data, builds the shop's views,
 * switches between top tabs and goods sub-tabs by swapping fragments, and sends item clicks to
 * native purchase requests or detail screens. Balance and discount state arrive through
 * updateState, which always stores the values and, once create has built the views, also pushes
 * them into the views and into an open deposit or coin-balance fragment. Every tab change goes
 * through showTab, which records currentTab and currentGoodsTab so the next change can clear the
 * old highlight. Each shop fragment is committed into donate_layout under the tag "#donate", which
 * is how closeFragment finds it again. hide cancels the timer that create starts and recycles the
 * two held bitmaps.
 */
package com.nornerel.core.ui.donate;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornerel.core.ui.AnimationEndListener;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import anim.AnimatorUpdateCallback;

import com.nornerel.core.ui.BaseHud;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.ResourceHelper;

import packet.PacketReader;

import shop.CoinBalanceFragment;
import shop.DepositFragment;
import shop.DialogManager;
import shop.DonateActionListener;
import shop.DonateItem;
import shop.DonateItemInfo;
import shop.DonateTabListener;
import shop.FifthGoodsTabFragment;
import shop.FirstGoodsTabFragment;
import shop.FourthGoodsTabFragment;
import shop.FourthTabFragment;
import shop.ItemDetailsFactory;
import shop.ItemDetailsFragment;
import shop.ItemType;
import shop.MainDialogs;
import shop.OfferHelper;
import shop.PurchaseConfirmCallback;
import shop.SecondGoodsTabFragment;
import shop.SecondTabFragment;
import shop.SixthGoodsTabFragment;
import shop.ThirdGoodsTabFragment;
import shop.ThirdTabFragment;
import shop.VehicleRenderFragment;

import callbacks.HudTimerTask;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.DrawableLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Random;

/**
 * Relies on isCreated, rootView and activity from BaseHud; most UI methods return early until
 * create has inflated the views, so calls made before then only store state.
 */
public class DonateManager extends BaseHud {
    /**
     * One shared generator serves every instance; randomString draws its characters from it.
     */
    public static final Random random = new Random();
    public DialogManager dialogManager = null;
    public MainDialogs mainDialogs = null;
    public OfferHelper offerHelper = null;
    /**
     * Static, like pendingAmount and pendingExtra, so the last value from updateState survives a
     * new instance and is replayed by create.
     */
    public static boolean shopX2Enabled = false;
    public static int pendingAmount = 0;
    public static int pendingExtra = 0;
    /**
     * Holds the timer from startTimer; hide cancels it and sets it back to null.
     */
    public ValueAnimator animationTimer = null;

    public DonateManager(NvEventQueueActivity context) {
        super(context);
        dialogManager = new DialogManager(context);
        mainDialogs = new MainDialogs(context);
        offerHelper = new OfferHelper(context);
        // Created once and reused by every startAwait call in this class, so all pending native
        // requests share one await task.
        awaitCallback = new HudTimerTask(this, 8);
    }

    /**
     * Implemented in native code; confirmPurchase calls it with the item's type and id and the tab
     * index it was given, then starts the await task.
     */
    public native void onBuyItem(int type, int id, int main_tab);

    public native void onDepositRequest();

    public native void onDiscountDetailsPressed();

    public native void onExchangeValue(int rubles);

    public native void onExitMenu();

    public native void onHistoryRequest();

    /**
     * Maps a (top tab, goods sub-tab) pair to a new fragment with an empty Bundle as arguments.
     * The sub-tab matters only when first is 0, where 0 to 5 pick the six goods fragments; first 1
     * to 3 ignore second. Any other pair returns null, for example (0, 6) or (-1, 0), the pair
     * showFragment passes.
     */
    public static Fragment createFragment(int first, int second) {
        if (first == 0) {
            if (second == 0) {
                Fragment fragment = new FirstGoodsTabFragment();
                fragment.setArguments(new Bundle());
                return fragment;
            } else if (second == 1) {
                Fragment fragment2 = new SecondGoodsTabFragment();
                fragment2.setArguments(new Bundle());
                return fragment2;
            } else if (second == 2) {
                Fragment fragment3 = new ThirdGoodsTabFragment();
                fragment3.setArguments(new Bundle());
                return fragment3;
            } else if (second == 3) {
                Fragment fragment4 = new FourthGoodsTabFragment();
                fragment4.setArguments(new Bundle());
                return fragment4;
            } else if (second == 4) {
                Fragment fragment5 = new FifthGoodsTabFragment();
                fragment5.setArguments(new Bundle());
                return fragment5;
            } else if (second == 5) {
                Fragment fragment6 = new SixthGoodsTabFragment();
                fragment6.setArguments(new Bundle());
                return fragment6;
            }
        } else if (first == 1) {
            Fragment fragment7 = new SecondTabFragment();
            fragment7.setArguments(new Bundle());
            return fragment7;
        } else if (first == 2) {
            Fragment fragment8 = new ThirdTabFragment();
            fragment8.setArguments(new Bundle());
            return fragment8;
        } else if (first == 3) {
            Fragment fragment9 = new FourthTabFragment();
            fragment9.setArguments(new Bundle());
            return fragment9;
        }
        return null;
    }

    /**
     * Reads one shop item field by field in the fixed order the packet carries them, so any change
     * to the read order breaks every field that follows.
     */
    public static DonateItem readEntry(PacketReader stream) {
        DonateItem info = new DonateItem();
        info.type = stream.readInt();
        info.serverTime = stream.readInt();
        info.id = stream.readInt();
        info.title = stream.readString();
        info.description = stream.readString();
        info.itemType = ItemType.fromValue(stream.readInt());
        info.modelId = stream.readInt();
        info.primaryColor = stream.readInt();
        info.secondaryColor = stream.readInt();
        info.rotationX = stream.readFloat();
        info.rotationY = stream.readFloat();
        info.rotationZ = stream.readFloat();
        info.zoom = stream.readFloat();
        // A duration relative to the server's clock; the next line rebases it onto local seconds.
        long duration = stream.readInt();
        // server timestamps are shifted onto the local clock
        info.endTime = (System.currentTimeMillis() / 1000) + duration - ((long) info.serverTime);
        info.price = stream.readInt();
        info.oldPrice = stream.readInt();
        info.subscriptionInfo = stream.readString();
        // Only types 9 and 15 parse subscriptionInfo as "active|expiry". A string without exactly
        // one '|' leaves the subscription fields unset, and a non-numeric first part sets
        // isSubscription but leaves the other two unset, since the exception is swallowed.
        if (info.type == 9 || info.type == 15) {
            String[] str_split = info.subscriptionInfo.split("\\|");
            if (str_split.length == 2) {
                try {
                    info.isSubscription = true;
                    info.subscriptionActive = Integer.parseInt(str_split[0]) != 0;
                    info.subscriptionExpiry = str_split[1];
                } catch (NumberFormatException e) {
                }
            }
        }
        long additionalDuration = stream.readInt();
        // Uses the same rebasing as endTime, this time for the discount's end.
        info.discountEndTime = (System.currentTimeMillis() / 1000) + additionalDuration - ((long) info.serverTime);
        info.badge = stream.readInt();
        info.limit = stream.readInt();
        info.bought = stream.readInt();
        info.discountPercent = stream.readInt();
        // One byte is read into a 4-byte zeroed buffer; getChar in little-endian order gives byte0
        // | byte1 << 8, and with byte1 zero that is just byte0. Example: byte 0x01 gives char 1,
        // stored as (byte) 1.
        byte[] short_buf = new byte[4];
        try {
            ((DataInputStream) stream.input).read(short_buf, 0, 1);
            ByteBuffer short_buffer = ByteBuffer.wrap(short_buf);
            info.confirmRequired = (byte) short_buffer.order(ByteOrder.LITTLE_ENDIAN).getChar();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        info.flags = stream.readInt();
        info.order = stream.readInt();
        info.action = stream.readInt();
        info.actionValue = stream.readInt();
        info.actionText = stream.readString();
        return info;
    }

    /**
     * Parses one fixed-layout little-endian record: three length-prefixed strings padded to 64, 64
     * and 32 bytes, eight 4-byte numbers, a fourth 64-byte string and a final int, 276 bytes in
     * all. The manager argument is not read.
     */
    public static DonateItemInfo readInfo(DonateManager manager, DataInputStream dataStream) throws IOException {
        // A single 4-byte buffer is reused for every int and float; each value is wrapped fresh
        // and read in little-endian order.
        byte[] int_buf = new byte[4];
        DonateItemInfo info = new DonateItemInfo();
        dataStream.read(int_buf, 0, 4);
        ByteBuffer reader = ByteBuffer.wrap(int_buf);
        // Rejects a prefix above the slot size before allocating, so 64 - nameLen below can never
        // be negative.
        int nameLen = checkFieldLength(reader.order(ByteOrder.LITTLE_ENDIAN).getInt(), 64);
        byte[] nameBuf = new byte[nameLen];
        dataStream.read(nameBuf, 0, nameLen);
        // Skips the unused padding so the next length prefix starts at the next field. Example:
        // nameLen 10 reads 10 bytes and skips 54, so the field uses 4 + 64 = 68 bytes whatever its
        // length.
        dataStream.skipBytes(64 - nameLen);
        // Text is decoded as windows-1251, a single-byte charset, so byte count equals character
        // count.
        info.name = new String(nameBuf, "windows-1251");
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer2 = ByteBuffer.wrap(int_buf);
        int buildLen = checkFieldLength(int_buffer2.order(ByteOrder.LITTLE_ENDIAN).getInt(), 64);
        byte[] buildBuf = new byte[buildLen];
        dataStream.read(buildBuf, 0, buildLen);
        dataStream.skipBytes(64 - buildLen);
        info.description = new String(buildBuf, "windows-1251");
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer3 = ByteBuffer.wrap(int_buf);
        // This field's slot is 32 bytes, so the limit and the skip below use 32, not 64.
        int loginLen = checkFieldLength(int_buffer3.order(ByteOrder.LITTLE_ENDIAN).getInt(), 32);
        byte[] loginBuf = new byte[loginLen];
        dataStream.read(loginBuf, 0, loginLen);
        dataStream.skipBytes(32 - loginLen);
        info.label = new String(loginBuf, "windows-1251");
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer4 = ByteBuffer.wrap(int_buf);
        // The item type is an int code turned into an ItemType here, the same way readEntry does
        // it.
        info.itemType = ItemType.fromValue(int_buffer4.order(ByteOrder.LITTLE_ENDIAN).getInt());
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer5 = ByteBuffer.wrap(int_buf);
        info.modelId = int_buffer5.order(ByteOrder.LITTLE_ENDIAN).getInt();
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer6 = ByteBuffer.wrap(int_buf);
        info.primaryColor = int_buffer6.order(ByteOrder.LITTLE_ENDIAN).getInt();
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer7 = ByteBuffer.wrap(int_buf);
        info.secondaryColor = int_buffer7.order(ByteOrder.LITTLE_ENDIAN).getInt();
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer8 = ByteBuffer.wrap(int_buf);
        info.rotationX = int_buffer8.order(ByteOrder.LITTLE_ENDIAN).getFloat();
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer9 = ByteBuffer.wrap(int_buf);
        info.rotationY = int_buffer9.order(ByteOrder.LITTLE_ENDIAN).getFloat();
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer10 = ByteBuffer.wrap(int_buf);
        info.rotationZ = int_buffer10.order(ByteOrder.LITTLE_ENDIAN).getFloat();
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer11 = ByteBuffer.wrap(int_buf);
        info.zoom = int_buffer11.order(ByteOrder.LITTLE_ENDIAN).getFloat();
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer12 = ByteBuffer.wrap(int_buf);
        int reflinLen = checkFieldLength(int_buffer12.order(ByteOrder.LITTLE_ENDIAN).getInt(), 64);
        byte[] reflinBuf = new byte[reflinLen];
        dataStream.read(reflinBuf, 0, reflinLen);
        dataStream.skipBytes(64 - reflinLen);
        info.extraText = new String(reflinBuf, "windows-1251");
        dataStream.read(int_buf, 0, 4);
        ByteBuffer int_buffer13 = ByteBuffer.wrap(int_buf);
        info.extraValue = int_buffer13.order(ByteOrder.LITTLE_ENDIAN).getInt();
        return info;
    }

    /**
     * Checks a length prefix against the fixed slot size. Example: 65 with max 64 throws
     * IOException, and so does -1; 0 and 64 pass, giving an empty string or a full slot with no
     * padding.
     */
    private static int checkFieldLength(int len, int max) throws IOException {
        if (len < 0 || len > max) {
            throw new IOException("Invalid field length: " + len);
        }
        return len;
    }

    /**
     * Builds a string of the given length by picking characters uniformly from source, with
     * repeats allowed. Length 0 returns an empty string; an empty source with length above 0 makes
     * Random.nextInt(0) throw IllegalArgumentException.
     */
    public static String randomString(int length, String source) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(source.charAt(random.nextInt(source.length())));
        }
        return sb.toString();
    }

    public TextView rubbleBalance;
    public TextView coinBalance;
    public LinearLayout tabsLayout;
    public LinearLayout goodsTabsLayout;
    public ImageView rubbleAddButton;
    public ImageView coinAddButton;

    public ImageView exitButton;
    public FrameLayout shopX2Layout;
    public CardView discountButton;
    public ImageView discountImage;
    public ImageView discountImageInside;
    public CardView discountNotify;
    /**
     * Size 4 matches the create loop and the first values 0 to 3 that createFragment accepts;
     * showTab indexes it directly with the tab number.
     */
    public final TextView[] tabTexts = new TextView[4];
    /**
     * Size 6 matches the goods sub-tabs 0 to 5; an index outside this range in showTab throws
     * ArrayIndexOutOfBoundsException.
     */
    public final TextView[] goodsTabTexts = new TextView[6];
    public final HudTimerTask awaitCallback;

    /**
     * Gives the tab a gradient shader and animates its text color to #FF0085FF, or removes the
     * shader and animates back to opaque white. Each call starts its own 250 ms linear animation
     * from the current color.
     */
    public static void setTabHighlight(final TextView tabText, boolean highlight) {
        if (highlight) {
            float textWidth = tabText.getPaint().measureText(tabText.getText().toString());
            // The gradient runs diagonally from (0, 0) to (text width, text size), so it spans the
            // text's measured width; measuring before the text changes would leave the gradient
            // sized to the old text.
            Shader gradientTabs = new LinearGradient(0, 0, textWidth, tabText.getTextSize(), new int[]{
                    Color.parseColor("#FF0085FF"),
                    Color.parseColor("#FFA700FF"),
            }, null, Shader.TileMode.CLAMP);
            tabText.getPaint().setShader(gradientTabs);
            ObjectAnimator buttonColorAnim = ObjectAnimator.ofInt(tabText, "textColor", tabText.getCurrentTextColor(), Color.parseColor("#FF0085FF"));
            buttonColorAnim.setInterpolator(new LinearInterpolator());
            buttonColorAnim.setDuration(250L);
            // ArgbEvaluator blends each color channel on its own; without it ofInt would step
            // through raw integers and flicker through unrelated colors.
            buttonColorAnim.setEvaluator(new ArgbEvaluator());
            AnimatorSet tabsAnimation = new AnimatorSet();
            tabsAnimation.play(buttonColorAnim);
            tabsAnimation.start();
        } else {
            // The shader must be removed, since otherwise it keeps drawing over whatever color the
            // animation sets.
            tabText.getPaint().setShader(null);
            ObjectAnimator buttonColorAnim = ObjectAnimator.ofInt(tabText, "textColor", tabText.getCurrentTextColor(), Color.parseColor("#FFFFFFFF"));
            buttonColorAnim.setInterpolator(new LinearInterpolator());
            buttonColorAnim.setDuration(250L);
            buttonColorAnim.setEvaluator(new ArgbEvaluator());
            AnimatorSet tabsAnimation = new AnimatorSet();
            tabsAnimation.play(buttonColorAnim);
            tabsAnimation.start();
        }
    }

    /**
     * Two slots, recycled and cleared by hide.
     */
    public final Bitmap[] bitmaps = new Bitmap[2];

    public int coins = 0;
    public int rubles = 0;

    /**
     * 0 hides the discount button, any other value shows it, and 2 also shows the notify badge;
     * see updateState.
     */
    public byte discountState = 0;

    @Override
    public final boolean canGoBack() {
        // Back navigation is accepted whenever the screen's views exist.
        return isCreated();
    }

    @Override
    public final void create() {
        // Returns early on repeat calls, so the layout is never inflated or added twice.
        if (isCreated()) return;
        rootView = (ViewGroup) ((LayoutInflater) NvEventQueueActivity.getInstance().getSystemService("layout_inflater"))
                .inflate(R.layout.donate_old, null);

        // The -1 sizes are MATCH_PARENT, so the screen fills the front UI layer; the params are
        // then set to -1 again and reapplied.
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, -1, -1);

        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        ((FrameLayout.LayoutParams) lp).width = -1;
        ((FrameLayout.LayoutParams) lp).height = -1;
        rootView.setLayoutParams(lp);

        rubbleBalance = (TextView) rootView.findViewById(R.id.donate_rubble_balance);
        coinBalance = (TextView) rootView.findViewById(R.id.donate_coin_balance);
        rubbleAddButton = (ImageView) rootView.findViewById(R.id.donate_rubble_add);
        coinAddButton = (ImageView) rootView.findViewById(R.id.donate_coin_add);

        shopX2Layout = (FrameLayout) rootView.findViewById(R.id.image_shop_x2);

        exitButton = (ImageView) rootView.findViewById(R.id.donate_exit);
        rubbleAddButton.setOnTouchListener(new ButtonAnimator(activity, rubbleAddButton));

        ResourceHelper.setupImageButton(activity, coinAddButton);
        ResourceHelper.setupImageButton(activity, exitButton);

        tabsLayout = (LinearLayout) rootView.findViewById(R.id.donate_tabs);
        goodsTabsLayout = (LinearLayout) rootView.findViewById(R.id.donate_goods_tabs);

        for (int tab = 0; tab < 4; tab++) {
            // Views are found by building their id names, donate_tab_text1 to donate_tab_text4, so
            // the layout must define all four or the setup calls below throw on null.
            tabTexts[tab] = (TextView) ResourceHelper.findViewByName(activity, activity.getResources(), "donate_tab_text" + (tab + 1), "id", rootView);
            ResourceHelper.setupTextButton(activity, tabTexts[tab]);
            // The last argument tells the listener which row was tapped: 0 for top tabs here, 1
            // for goods tabs in the next loop.
            tabTexts[tab].setOnClickListener(new DonateTabListener(this, tab, 0));
        }
        for (int goodsTab = 0; goodsTab < 6; goodsTab++) {
            goodsTabTexts[goodsTab] = (TextView) ResourceHelper.findViewByName(activity, activity.getResources(), "donate_goods_tab_text" + (goodsTab + 1), "id", rootView);
            ResourceHelper.setupTextButton(activity, goodsTabTexts[goodsTab]);
            goodsTabTexts[goodsTab].setOnClickListener(new DonateTabListener(this, goodsTab, 1));
        }

        // The numbers 5 to 8 passed to DonateActionListener choose which action it runs for each
        // button; 4 is used by confirmPurchase for the cancel button.
        rubbleAddButton.setOnClickListener(new DonateActionListener(this, 5));
        // In review mode the coin add button is hidden and gets no click listener.
        if (activity.mReviewMode) {
            coinAddButton.setVisibility(View.GONE);
        } else {
            coinAddButton.setOnClickListener(new DonateActionListener(this, 6));
        }
        exitButton.setOnClickListener(new DonateActionListener(this, 7));
        // The screen starts hidden even though its views are built.
        rootView.setVisibility(View.GONE);

        // These discount views are looked up on the activity, not on rootView, so they live
        // outside the inflated shop layout.
        discountButton = (CardView) activity.findViewById(R.id.button_discount);
        discountImage = (ImageView) activity.findViewById(R.id.image_discount);
        discountImageInside = (ImageView) activity.findViewById(R.id.image_discount_inside);
        discountNotify = (CardView) activity.findViewById(R.id.image_discount_notify);

        discountButton.setOnTouchListener(new ButtonAnimator(activity, discountButton));
        discountButton.setOnClickListener(new DonateActionListener(this, 8));
        // Starts the 8-second timer, then replays the state updateState may have stored before the
        // views existed.
        startTimer();
        updateState(rubles, coins, shopX2Enabled, discountState, pendingAmount, pendingExtra);
    }

    @Override
    public final void hide() {
        super.hide();
        // The timer is cancelled here and the bitmaps are recycled and cleared, so a second
        // hide recycles nothing twice.
        if (animationTimer != null) animationTimer.cancel();
        for (int i = 0; i < 2; i++) {
            if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
        // Clearing the field lets startTimer skip its cancel step the next time.
        animationTimer = null;
    }

    /**
     * Removes every fragment tagged "#donate", then rebuilds the current tab through selectTab, so
     * the screen falls back to its last tab instead of staying empty. IllegalStateException from
     * the fragment manager, which it throws for a commit after state is saved, is caught and
     * ignored.
     */
    public final void closeFragment() {
        if (!isCreated()) return;
        try {
            List<Fragment> fragments = NvEventQueueActivity.getInstance().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                // Fragments without a tag are skipped so equals is never called on null.
                if  (fragment.getTag() == null) continue;
                if (fragment.getTag().equals("#donate")) {
                    FragmentManager fragmentManager = NvEventQueueActivity.getInstance().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                }
            }
            selectTab(currentTab, currentGoodsTab);
        } catch (IllegalStateException e) { }
    }

    /**
     * The values are stored even while the screen is closed, and create replays them once the
     * views exist. The balances and pending values are static, so they are shared across
     * instances.
     */
    public final void updateState(int rubles, int coins, boolean shopX2, byte discount, int pendingAmount, int extra) {
        this.rubles = rubles;
        this.coins = coins;
        shopX2Enabled = shopX2;
        this.discountState = discount;
        DonateManager.pendingAmount = pendingAmount;
        pendingExtra = extra;
        // Nothing below runs before create; create calls this again with the stored values.
        if (!isCreated()) return;
        rubbleBalance.setText(DrawableLoader.formatMoney(rubles));
        coinBalance.setText(DrawableLoader.formatMoney(coins));

        // Review mode forces all three discount and x2 views hidden whatever the values say.
        if (!activity.mReviewMode) {
            shopX2Layout.setVisibility(shopX2 ? View.VISIBLE : View.GONE);
            discountButton.setVisibility(discount == 0 ? View.GONE : View.VISIBLE);
            discountNotify.setVisibility(discount == 2 ? View.VISIBLE : View.GONE);
        } else {
            shopX2Layout.setVisibility(View.GONE);
            discountButton.setVisibility(View.GONE);
            discountNotify.setVisibility(View.GONE);
        }

        List<Fragment> fragments = NvEventQueueActivity.getInstance().getSupportFragmentManager().getFragments();
        // Only the first CoinBalanceFragment or DepositFragment found is updated, because both
        // branches break.
        for (Fragment fragment : fragments) {
            if (fragment instanceof CoinBalanceFragment) {
                CoinBalanceFragment inventory = (CoinBalanceFragment) fragment;
                inventory.setCoins(coins);
                break;
            } else if (fragment instanceof DepositFragment) {
                DepositFragment frag = (DepositFragment) fragment;
                frag.shopX2Enabled = shopX2Enabled;
                // The bonus is refreshed before the new pending values are copied in, so it uses
                // the new x2 flag with the fragment's old pending values.
                if (frag.inputState != null) frag.refreshBonus();
                frag.pendingAmount = pendingAmount;
                frag.pendingExtra = extra;
                // A non-zero pending amount resets the input to its default and then writes the
                // amount into it; zero leaves the user's input as it is.
                if (frag.inputState != null && pendingAmount != 0) {
                    frag.inputState.value = frag.inputState.defaultValue;
                    frag.setAmount(String.valueOf(pendingAmount));
                }
                break;
            }
        }
    }

    /**
     * Cancels any running timer first so two timers never run at once, then animates 0 to 2
     * linearly over 8000 ms. Example: at 4000 ms the update callback sees 1.0.
     */
    public final void startTimer() {
        if (animationTimer != null) animationTimer.cancel();
        animationTimer = ValueAnimator.ofFloat(0.0f, 2f);
        animationTimer.addUpdateListener(new AnimatorUpdateCallback(this, 2));

        animationTimer.addListener(new AnimationEndListener(this, 8));
        animationTimer.setInterpolator(new LinearInterpolator());
        animationTimer.setDuration(8000);
        animationTimer.start();
    }

    public native void onDiscountButtonPressed();
    public int currentTab = 0;
    public int currentGoodsTab = 0;

    /**
     * Checks item.action codes 1 to 8 first; only when none matches do the item's type and
     * itemType choose between the detail screen, the vehicle preview and the purchase
     * confirmation.
     */
    public final void onItemClicked(DonateItem item) {
        if (item == null) return;
        if (item.action == 1) {
            onDiscountButtonPressed();
            NvEventQueueActivity.getInstance().getAwaitManager().startAwait(awaitCallback);
        } else if (item.action == 2) {
            // Action 2 opens top tab 3, and action 6 and action 8 open goods sub-tabs 4 and 5.
            selectTab(3, 0);
        } else if (item.action == 3) {
            onExitMenu();
            // The shop's native exit is requested before the battle pass request, and both are
            // followed by the await task.
            NvEventQueueActivity.getInstance().getHudManager().onBattlePassButtonPressed();
            NvEventQueueActivity.getInstance().getAwaitManager().startAwait(awaitCallback);
        } else if (item.action == 4) {
            coinAddButton.performClick();
        } else if (item.action == 5) {
            NvEventQueueActivity.getInstance().getEventOfferManager().selectOffer(-1);
        } else if (item.action == 6) {
            selectTab(0, 4);
        } else if (item.action == 7) {
            // The cast holds because createFragment(0, 1) always returns a SecondGoodsTabFragment;
            // category 4 is set and refreshed before the fragment is shown.
            SecondGoodsTabFragment frag = (SecondGoodsTabFragment) createFragment(0, 1);
            frag.category = 4;
            frag.refresh();
            showTab(frag, 0, 1);
        } else if (item.action == 8) {
            selectTab(0, 5);
        } else if (item.type == 7) {
            ItemDetailsFragment item_details = ItemDetailsFactory.newInstance();
            item_details.item = item;
            showFragment(item_details);
        } else if (item.itemType == ItemType.ITEM_TYPE_VEHICLE) {
            VehicleRenderFragment vehicleRender = new VehicleRenderFragment();
            vehicleRender.setArguments(new Bundle());
            vehicleRender.item = item;
            showFragment(vehicleRender);
        } else {
            // Purchases started from a click always pass 0 as main_tab.
            confirmPurchase(item, 0);
        }
    }

    /**
     * An item with confirmRequired 0 is bought at once through onBuyItem and the await task, with
     * no dialog. Otherwise a confirmation dialog is built: type 9 uses its own fixed texts, and
     * other items use their display name and suffix. Both then choose text by state:
     * subscriptionActive, or an inactive item whose expiry is not the literal "NULL", or a new
     * subscription that shows the formatted price.
     */
    public final void confirmPurchase(DonateItem item, final int main_tab) {
        String message = "";
        String button = "";
        if(item.confirmRequired == 0) {
            int type = item.type;
            onBuyItem(type, item.id, main_tab);
            NvEventQueueActivity.getInstance().getAwaitManager().startAwait(awaitCallback);
            return;
        } else if (item.type == 9) {
            if (item.subscriptionActive) {
                message = "Вы действительно хотите отменить подписку на {FFCE54}\"Золотую Карту\"{FFFFFF}? После отмены вам всё ещё будут доступны функции до конца оплачиваемого периода.";
                button = "Отписаться";
            } else if (!item.subscriptionActive && !item.subscriptionExpiry.equals("NULL")) {
                message = "Вы действительно хотите возобновить подписку на {FFCE54}\"Золотую Карту\"{FFFFFF}? Деньги будут списаны в конце оплачиваемого периода.";
                button = "Возобновить";
            } else {
                message = "Вы действительно {C28FFC}хотите подписаться на {FFCE54}\"Золотую Карту\"{FFFFFF} на 30 дней за " + DrawableLoader.formatMoney(item.price) + " коинов?";
                button = "Подписаться";
            }
        } else {
            // Items that are not subscriptions get the plain buy text with the formatted price.
            if (item.isSubscription == false) {
                message = "Вы действительно {C28FFC}хотите купить \"" + item.getDisplayName() + " " + item.getDisplaySuffix() + "\" за " + DrawableLoader.formatMoney(item.price) + " коинов?";
                button = "Купить";
            } else {
                if (item.subscriptionActive) {
                    message = "Вы действительно хотите {C28FFC}отменить подписку на \"" + item.getDisplayName() + " " + item.getDisplaySuffix() + "\"? После отмены вам всё ещё будут доступны функции до конца оплачиваемого периода.";
                    button = "Отписаться";
                } else if (!item.subscriptionActive && !item.subscriptionExpiry.equals("NULL")) {
                    message = "Вы действительно хотите {C28FFC}возобновить подписку на \"" + item.getDisplayName() + " " + item.getDisplaySuffix() + "\"? Деньги будут списаны в конце оплачиваемого периода.";
                    button = "Возобновить";
                } else {
                    message = "Вы действительно {C28FFC}хотите подписаться на \"" + item.getDisplayName() + " " + item.getDisplaySuffix() + "\" на 30 дней за " + DrawableLoader.formatMoney(item.price) + " коинов?";
                    button = "Подписаться";
                }
            }
        }
        // Uses the dialog manager of the activity's DonateManager instance, not this one's field.
        // The confirm callback carries the item and main_tab, and cancel uses action 4.
        NvEventQueueActivity.getInstance().getDonateManager().dialogManager.showConfirmDialog(
                "Подтверждение",
                message,
                button,
                "Отмена",
                new PurchaseConfirmCallback(this, item, main_tab, 0),
                new DonateActionListener(this, 4));
    }

    /**
     * Shows a full-screen fragment in the shop container and adds it to the back stack.
     * selectTab(-1, 0) then hides both tab rows; createFragment(-1, 0) returns null, but showTab
     * returns before committing anything when first is -1.
     */
    public final void showFragment(Fragment fragment) {
        if (!isCreated()) return;
        try {
            FragmentManager fragmentManager = NvEventQueueActivity.getInstance().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.donate_layout, fragment, "#donate");
            fragmentTransaction.addToBackStack("#donate");
            fragmentTransaction.commit();
            selectTab(-1, 0);
        } catch (IllegalStateException e) { }
    }

    /**
     * Creates the fragment for the pair and passes it to showTab, so a pair that createFragment
     * does not map gives showTab a null fragment.
     */
    public final void selectTab(final int first, final int second) {
        Fragment fragment = createFragment(first, second);
        showTab(fragment, first, second);
    }

    /**
     * first -1 hides both tab rows, 0 shows both, and any other value shows only the top row. When
     * first or second is -1 nothing is highlighted or committed, and the current indices stay
     * unchanged.
     */
    public final void showTab(final Fragment fragment, final int first, final int second) {
        if (!isCreated()) return;

        if (first == -1) {
            tabsLayout.setVisibility(View.GONE);
            goodsTabsLayout.setVisibility(View.GONE);
        } else if (first == 0) {
            tabsLayout.setVisibility(View.VISIBLE);
            goodsTabsLayout.setVisibility(View.VISIBLE);
        } else {
            tabsLayout.setVisibility(View.VISIBLE);
            goodsTabsLayout.setVisibility(View.GONE);
        }

        if (first == -1 || second == -1) return;

        // Clears the highlight at the old indices before setting the new ones; the goods highlight
        // moves even when the goods row is hidden.
        setTabHighlight(tabTexts[currentTab], false);
        setTabHighlight(goodsTabTexts[currentGoodsTab], false);

        setTabHighlight(tabTexts[first], true);
        setTabHighlight(goodsTabTexts[second], true);

        FragmentManager fragmentManager = NvEventQueueActivity.getInstance().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Each tab replaces the container and is added to the back stack under the same "#donate"
        // tag that closeFragment removes by.
        fragmentTransaction.replace(R.id.donate_layout, fragment, "#donate");
        fragmentTransaction.addToBackStack("#donate");
        fragmentTransaction.commit();

        // Stored only after the commit, so the next call clears the highlight on these tabs.
        currentTab = first;
        currentGoodsTab = second;
    }
}
