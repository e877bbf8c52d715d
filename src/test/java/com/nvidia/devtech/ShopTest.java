/*
 * Opens the donate shop on the game activity and exercises its balances, tabs, item purchases,
 * subscriptions, top-up and exchange pages, and its binary record readers. The @Before stops the
 * discount glow animation, so the looper can go idle and page() can settle fragment transactions.
 * Item clicks go either straight to the engine or through a confirm dialog, and the expected call
 * lists show the order in which they arrive. The last test builds little-endian records in
 * windows-1251 to check how readEntry and readInfo parse them.
 */
package com.nvidia.devtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.nornerel.core.ui.donate.DonateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

import packet.PacketReader;
import shop.DonateItem;
import shop.DonateItemInfo;
import shop.ItemType;
import shop.SecondGoodsTabFragment;

/**
 * These shadows record the shop's calls to the engine, along with the HUD's and the event offer's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.Donate.class, EngineCalls.Hud.class, EngineCalls.EventOffer.class})
public class ShopTest extends GameTestBase {
    private DonateManager shop;

    @Before
    public void openShop() {
        shop = activity.getDonateManager();
        shop.show();
        // The discount glow runs for as long as the shop is up; stopped here, the looper can go idle.
        android.animation.ValueAnimator glow = shop.animationTimer;
        shop.animationTimer = null;
        glow.cancel();
    }

    /** The shop's page, once the transactions are done (with no time passing, the discount glow never restarts). */
    private Fragment page() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if ("#donate".equals(fragment.getTag())) return fragment;
        }
        return null;
    }

    // Every test item shares id 5, a price of 1000 and a title and description; only the type and
    // the confirm flag vary.
    private static DonateItem item(int type, int confirm) {
        DonateItem item = new DonateItem();
        item.type = type;
        item.id = 5;
        item.title = "VIP";
        item.description = "30 дней";
        item.price = 1000;
        item.confirmRequired = (byte) confirm;
        item.itemType = ItemType.ITEM_TYPE_DEFAULT;
        return item;
    }

    @Test
    public void theShopOpensOnItsTabsAndShowsBalancesX2AndDiscount() {
        // The balances are grouped in threes with spaces, and a nonzero discount shows the
        // discount notice.
        shop.updateState(1500, 250000, true, (byte) 2, 0, 0);
        assertEquals("1 500", text("donate_rubble_balance"));
        assertEquals("250 000", text("donate_coin_balance"));
        assertEquals(View.VISIBLE, view("image_shop_x2").getVisibility());
        assertEquals(View.VISIBLE, view("image_discount_notify").getVisibility());
        tap("donate_goods_tab_text3");
        assertEquals("ThirdGoodsTabFragment", page().getClass().getSimpleName());
        tap("donate_tab_text2");
        assertEquals("SecondTabFragment", page().getClass().getSimpleName());
        // The second top-level tab hides the goods tabs that belong to the first.
        assertEquals(View.GONE, view("donate_goods_tabs").getVisibility());
        shop.updateState(1500, 250000, true, (byte) 0, 0, 0);
        // A discount of 0 hides the discount button again.
        assertEquals(View.GONE, view("button_discount").getVisibility());
    }

    @Test
    public void reviewModeHidesTheCoinTopUpTheX2AndTheDiscount() {
        // The shop is hidden and opened again only after review mode is switched on.
        shop.hide();
        activity.mReviewMode = true;
        openShop();
        shop.updateState(0, 0, true, (byte) 2, 0, 0);
        assertEquals(View.GONE, view("donate_coin_add").getVisibility());
        assertEquals(View.GONE, view("image_shop_x2").getVisibility());
        assertEquals(View.GONE, view("button_discount").getVisibility());
        tap("donate_rubble_add");
        page();
        ((EditText) view("donate_page_input")).setText("500");
        // With no x2 in review mode, 500 is credited as 500; compare "1 000 (x2)" in the top-up
        // test.
        assertEquals("К зачислению: 500", text("donate_page_text"));
    }

    @Test
    public void anItemIsBoughtAtOnceOrAfterItsConfirmDialog() {
        // With confirm 0, the item is bought on the click, with no dialog.
        shop.onItemClicked(item(1, 0));
        assertEquals(Arrays.asList("onBuyItem 1 5 0"), EngineCalls.calls);
        shop.onItemClicked(item(2, 1));
        assertEquals("Купить", text("button_positive_text"));
        assertTrue(text("dialog_text").contains("купить \"VIP 30 дней\" за 1 000 коинов"));
        // Cancelling closes the dialog without buying anything, so only the first purchase is
        // logged so far.
        tap("button_negative");
        assertFalse(shop.dialogManager.isCreated());
        shop.onItemClicked(item(2, 1));
        // Confirming closes the dialog and sends the purchase.
        tap("button_positive");
        assertFalse(shop.dialogManager.isCreated());
        assertEquals(Arrays.asList("onBuyItem 1 5 0", "onBuyItem 2 5 0"), EngineCalls.calls);
    }

    @Test
    public void aSubscriptionIsCancelledResumedOrTakenAsItsStateSays() {
        DonateItem gold = item(9, 1);
        gold.subscriptionActive = true;
        shop.onItemClicked(gold);
        // For this item an active subscription offers to unsubscribe, a past expiry date offers to
        // resume, and an expiry of "NULL" offers to subscribe.
        assertEquals("Отписаться", text("button_positive_text"));
        gold.subscriptionActive = false;
        gold.subscriptionExpiry = "01.02.2027";
        shop.onItemClicked(gold);
        assertEquals("Возобновить", text("button_positive_text"));
        gold.subscriptionExpiry = "NULL";
        shop.onItemClicked(gold);
        assertEquals("Подписаться", text("button_positive_text"));
        assertTrue(text("dialog_text").contains("\"Золотую Карту\" на 30 дней за 1 000 коинов"));
        DonateItem other = item(15, 1);
        other.isSubscription = true;
        other.subscriptionActive = true;
        shop.onItemClicked(other);
        // An item flagged as a subscription and active asks for the subscription to be cancelled;
        // confirming still sends it as a purchase of its type.
        assertTrue(text("dialog_text").contains("отменить подписку на \"VIP 30 дней\""));
        tap("button_positive");
        assertEquals(Arrays.asList("onBuyItem 15 5 0"), EngineCalls.calls);
    }

    @Test
    public void theTopUpExchangeDiscountAndExitButtonsReachNative() {
        shop.updateState(0, 700, true, (byte) 1, 0, 0);
        tap("donate_rubble_add");
        page();
        ((EditText) view("donate_page_input")).setText("500");
        // With x2 on, an input of 500 is shown as 1 000 to be credited.
        assertEquals("К зачислению: 1 000 (x2)", text("donate_page_text"));
        shop.updateState(0, 700, true, (byte) 1, 300, 0);
        // The fifth updateState argument fills the page's input, here with "300".
        assertEquals("300", text("donate_page_input"));
        // On the deposit page the main button requests a deposit and the second one requests the
        // history.
        tap("donate_page_button");
        tap("donate_page_second");
        tap("donate_coin_add");
        page();
        // The coin page shows the coin balance, and its button sends the typed amount for
        // exchange.
        assertEquals("Коинов: 700", text("donate_page_text"));
        ((EditText) view("donate_page_input")).setText("250");
        tap("donate_page_button");
        tap("button_discount");
        tap("donate_exit");
        assertEquals(Arrays.asList("onDepositRequest", "onHistoryRequest", "onExchangeValue 250", "onDiscountDetailsPressed", "onExitMenu"), EngineCalls.calls);
        assertFalse(shop.isCreated());
    }

    @Test
    public void anItemsActionGoesToItsTabPageOrNativeBeforeItIsBought() {
        DonateItem item = item(1, 0);
        item.action = 2;
        shop.onItemClicked(item);
        // Action 2 switches the shop to tab 3 without buying.
        assertEquals(3, shop.currentTab);
        item.action = 7;
        shop.onItemClicked(item);
        // Action 7 opens the goods page whose category argument is 4.
        assertEquals(4, ((SecondGoodsTabFragment) page()).getArguments().getInt("category"));
        item.action = 3;
        // Actions 3 and 5 reach the engine in turn and account for the first three calls in the
        // expected list.
        shop.onItemClicked(item);
        item.action = 5;
        shop.onItemClicked(item);
        item.action = 0;
        item.type = 7;
        shop.onItemClicked(item);
        // With no action and type 7 the item opens its details page, and that page's button buys
        // it.
        assertEquals("ItemDetailsFragment", page().getClass().getSimpleName());
        assertEquals("VIP", text("donate_page_title"));
        tap("donate_page_button");
        item.type = 1;
        item.itemType = ItemType.ITEM_TYPE_VEHICLE;
        shop.onItemClicked(item);
        // A vehicle item opens the render page rather than the details page.
        assertEquals("VehicleRenderFragment", page().getClass().getSimpleName());
        assertEquals(Arrays.asList("onExitMenu", "onBattlePassButtonPressed", "selectOffer -1", "onBuyItem 7 5 0"), EngineCalls.calls);
        // The wait after the purchase takes the shop from the item's page back to its tabs.
        idle();
        assertEquals("SecondGoodsTabFragment", page().getClass().getSimpleName());
    }

    private static ByteBuffer record(int size) {
        // All records are little-endian, as the readers expect.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void text(ByteBuffer out, String text, int slot) {
        byte[] bytes = text.getBytes(Charset.forName("windows-1251"));
        // A text is written as a 4-byte byte count followed by its windows-1251 bytes.
        out.putInt(bytes.length).put(bytes);
        // A slot > 0 pads the text out to a fixed width: "NEW" is 3 bytes in a 32-byte slot, so 29
        // bytes are skipped and the field takes 4 + 32 bytes.
        if (slot > 0) out.position(out.position() + slot - bytes.length);
    }

    @Test
    public void shopRecordsAreReadFieldByFieldWithTheirTimesOnTheLocalClock() throws IOException {
        ByteBuffer entry = record(200);
        entry.putInt(15).putInt(5000).putInt(42);
        text(entry, "Кейс", 0);
        text(entry, "Редкий", 0);
        entry.putInt(1).putInt(411).putInt(3).putInt(6).putFloat(0f).putFloat(0f).putFloat(90f).putFloat(1.5f);
        // Expected to come out as 60 and 120 seconds from now: 5060 and 5120 measured against the
        // 5000 in the record's second field.
        entry.putInt(5060).putInt(900).putInt(1200);
        text(entry, "1|NULL", 0);
        entry.putInt(5120).putInt(1).putInt(10).putInt(2).putInt(25).put((byte) 1);
        entry.putInt(0).putInt(3).putInt(7).putInt(0);
        text(entry, "Открыть", 0);
        DonateItem item = DonateManager.readEntry(new PacketReader(new DataInputStream(new ByteArrayInputStream(entry.array()))));
        // The clock is read after parsing, which is why the time checks allow one second either
        // way.
        long now = org.robolectric.shadows.ShadowSystem.currentTimeMillis() / 1000;
        assertEquals("Кейс", item.title);
        assertEquals(ItemType.ITEM_TYPE_VEHICLE, item.itemType);
        assertEquals(90f, item.rotationZ, 0f);
        assertTrue(Math.abs(item.endTime - (now + 60)) <= 1);
        assertTrue(Math.abs(item.discountEndTime - (now + 120)) <= 1);
        assertTrue(item.isSubscription && item.subscriptionActive);
        assertEquals("NULL", item.subscriptionExpiry);
        assertEquals(1, item.confirmRequired);
        assertEquals(7, item.action);
        assertEquals("Открыть", item.actionText);

        // 276 bytes is exactly four slotted texts (4 + 64, 4 + 64, 4 + 32, 4 + 64), eight 4-byte
        // numbers and the final int: 68 + 68 + 36 + 32 + 68 + 4.
        ByteBuffer info = record(276);
        text(info, "Infernus", 64);
        text(info, "Быстрая", 64);
        text(info, "NEW", 32);
        info.putInt(1).putInt(411).putInt(3).putInt(6).putFloat(0f).putFloat(0f).putFloat(90f).putFloat(1.5f);
        text(info, "x2", 64);
        info.putInt(99);
        DonateItemInfo read = DonateManager.readInfo(shop, new DataInputStream(new ByteArrayInputStream(info.array())));
        assertEquals(Arrays.asList("Infernus", "Быстрая", "NEW", "x2"), Arrays.asList(read.name, read.description, read.label, read.extraText));
        assertEquals(99, read.extraValue);
        // Replaces the first length with 65, one more than its 64-byte slot, so readInfo has to
        // fail with an IOException; if it returns, the AssertionError fails the test.
        info.putInt(0, 65);
        try {
            DonateManager.readInfo(shop, new DataInputStream(new ByteArrayInputStream(info.array())));
            throw new AssertionError("a text longer than its slot was read");
        } catch (IOException expected) {
        }
    }
}
