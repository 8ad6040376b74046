/*
 * Checks how PayActivity chooses a payment channel from those the server returns for a bizType and
 * service. With exactly one usable channel it finishes at once, returning that channel and a tip.
 * With several it starts PayListActivity and passes the choice on as its own result. With none it
 * offers a recharge for the shortfall. On a server refusal or another failure it shows a toast and
 * finishes without a result. Every test builds the screen through start and reads what it returned
 * or launched through Robolectric's shadows.
 */
package com.zenvator.patient.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import model.PayTypeBean;

/** PayActivity's routing by the server's channels, and PayListActivity's choice. */
public class PayActivityTest extends ServerTestCase {

    /**
     * Fills the extras PayActivity reads and runs the whole lifecycle. price may be null, as in
     * the package tests, where the amount the screen uses (399 in the recharge test) does not come
     * from the intent.
     */
    private PayActivity start(int bizType, String serviceObjId, String price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("serviceObjId", serviceObjId);
        intent.putExtra("serviceObjName", "Riverside Hospital");
        intent.putExtra("bizType", bizType);
        intent.putExtra("sourceId", "o1");
        intent.putExtra("price", price);
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /**
     * Waits until the activity has started something, then takes that intent off the shadow's
     * queue. peekNextStartedActivity only looks, while getNextStartedActivity removes it, so a
     * later call sees the next start.
     */
    private static Intent waitForStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void oneUsableChannelReturnsAtOnceWithItsTip() {
        // 80.00: the balance (200.00) pays it, the hospital account (50.00) doesn't.
        PayActivity activity = start(21, "ss1", "80");
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PayTypeBean chosen = (PayTypeBean) shadow.getResultIntent().getSerializableExtra("payListTypeBean");
        // The price "80" comes back formatted to two decimals as "80.00".
        assertEquals("2", chosen.getPayType());
        assertEquals("80.00", chosen.getPriceOrCount());
        assertEquals(activity.getString(R.string.booking_prompt_successful_reservation),
                shadow.getResultIntent().getStringExtra("payTip"));
    }

    @Test
    public void ofTheAccountAndUsesLeftTheUsesArePicked() {
        JsonObject uses = new JsonObject();
        uses.addProperty("count", "3");
        // The account pc4 is given 3 uses left. For this package payment, which has no price, the
        // chosen channel carries that count rather than an amount.
        server.store().update("payChannels", "payId", "pc4", uses);
        PayActivity activity = start(23, "pr2", null);
        waitFor(activity::isFinishing);
        PayTypeBean chosen = (PayTypeBean) shadowOf(activity).getResultIntent().getSerializableExtra("payListTypeBean");
        assertEquals("1", chosen.getPayType());
        assertEquals("3", chosen.getPriceOrCount());
    }

    @Test
    public void severalChannelsAreChosenInTheListWhereADisabledOneCantBePicked() {
        JsonObject channel = new JsonObject();
        channel.addProperty("bizType", "21");
        channel.addProperty("payType", "4");
        channel.addProperty("payName", "Eastgate account");
        channel.addProperty("orgShortName", "Eastgate Health");
        channel.addProperty("money", "10.00");
        // A third channel for bizType 21 leaves several to choose from, so PayActivity launches
        // the list instead of finishing.
        server.store().add("payChannels", "payId", channel);
        PayActivity activity = start(21, "ss1", "30");
        Intent listIntent = waitForStarted(activity);
        assertEquals(PayListActivity.class.getName(), listIntent.getComponent().getClassName());

        PayListActivity list = Robolectric.buildActivity(PayListActivity.class, listIntent).setup().get();
        ListView listView = list.findViewById(R.id.pay_list_pls);
        // The header, the usable account and hospital account, the Eastgate account (10.00), the
        // pay notes.
        assertEquals(5, listView.getCount());
        // Position 3 is the Eastgate account, with 10.00 against a 30.00 price, and its row is
        // disabled so it cannot be picked.
        assertFalse(listView.getAdapter().isEnabled(3));
        Button confirm = list.findViewById(R.id.confirm_btn);
        confirm.performClick();
        assertEquals(list.getString(R.string.remind_please_select), ShadowToast.getTextOfLatestToast());

        // Position 2 is the hospital account. Choosing it puts the price, formatted to two
        // decimals, into the confirm button's text.
        shadowOf(listView).performItemClick(2);
        assertEquals(list.getString(R.string.next_step) + "（¥30.00）", confirm.getText().toString());
        confirm.performClick();
        ShadowActivity listShadow = shadowOf(list);
        PayTypeBean chosen = (PayTypeBean) listShadow.getResultIntent().getSerializableExtra("payListTypeBean");
        assertEquals("Hospital account", chosen.getPayName());

        // The list was built as a separate activity, so its result is delivered to PayActivity by
        // hand. PayActivity then finishes, returning the chosen channel with pay type "3".
        shadowOf(activity).receiveResult(listIntent, listShadow.getResultCode(), listShadow.getResultIntent());
        assertEquals("3", ((PayTypeBean) shadowOf(activity).getResultIntent()
                .getSerializableExtra("payListTypeBean")).getPayType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUsableChannelOffersRechargeOfTheShortfall() {
        // The package costs 399.00: the balance is short and no uses are left.
        PayActivity activity = start(23, "pr1", null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button must start RechargeActivity. The recharge screen gets the
        // needed 399 and the balance 200 and cannot edit the account, and PayActivity finishes as
        // it starts it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent recharge = waitForStarted(activity);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertFalse(recharge.getBooleanExtra("accountEditable", true));
        assertEquals(399f, recharge.getFloatExtra("needPrice", 0f), 0.001f);
        assertEquals(200f, recharge.getFloatExtra("patientAccount", 0f), 0.001f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theServersRefusalIsShownAndCloses() {
        // An unknown package id makes the server answer with a refusal message, which the screen
        // shows as a toast. No result intent is set.
        PayActivity activity = start(23, "no-such-package", null);
        waitFor(activity::isFinishing);
        assertEquals("This service is not offered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void anotherFailureIsShownAndCloses() {
        // A server that doesn't know the call answers code 404.
        AppConfig.getInstance().putString("ip_port", server.baseUrl() + "old/");
        PayActivity activity = start(21, "ss1", "80");
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unknown call"));
        assertNull(shadowOf(activity).getResultIntent());
    }
}
