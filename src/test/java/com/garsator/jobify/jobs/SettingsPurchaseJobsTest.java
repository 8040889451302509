/*
 * Robolectric tests of buying visibility through PurchaseActivity, reached from the settings row,
 * the home card and a category's feature row, plus purchase history, restore and the re-check when
 * the main screen resumes. BillingClient.payForTest makes the store hold a paid product before a
 * purchase tap. Outcomes are read from the stub server's purchase records (status, code, applied),
 * from result intents, from the "purchases" cache and from shown texts. The server is shared, so
 * records are filtered by user, and a test that features a user unfeatures them again at the end.
 */
package com.garsator.jobify.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.approteam.Jobify.R;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.jobify.activity.AllProductsActivity;
import com.garsator.jobify.activity.CategoryActivity;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.PurchaseActivity;
import com.garsator.jobify.billing.utils.PurchaseInfo;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.request.RequestPurchaseProduct;
import com.garsator.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.logIn;
import static com.garsator.jobify.TestJobifyApplication.server;
import static com.garsator.jobify.TestJobifyApplication.texts;
import static com.garsator.jobify.jobs.SettingsJobsTest.openSettings;
import static com.garsator.jobify.jobs.SettingsJobsTest.row;
import static com.garsator.jobify.TestJobifyApplication.waitWithFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying visibility, restoring and listing purchases, and the purchase re-check on resume. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPurchaseJobsTest {

    /** PurchaseActivity started from intent, once the server's products are shown. */
    static PurchaseActivity openPurchase(Intent intent) {
        // The button's price label appearing is the sign that the server's products have loaded.
        assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        Button buy = purchase.findViewById(R.id.purchase);
        waitWithFrames(() -> buy.getText().toString().equals("Feature me for $2.99"));
        return purchase;
    }

    /**
     * Keeps only this user's records, since every test writes to the same server.
     */
    static List<StubServer.PurchaseRecord> purchasesOf(long userId) {
        List<StubServer.PurchaseRecord> mine = new ArrayList<>();
        for (StubServer.PurchaseRecord p : server().purchases()) {
            if (p.userId() == userId) {
                mine.add(p);
            }
        }
        return mine;
    }

    /**
     * The decor view gets a fixed 1080 by 4000 layout so that list items are bound and laid out
     * before their texts are collected.
     */
    static List<String> shownTexts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(0, 0);
        root.layout(0, 0, 1080, 4000);
        return texts(root);
    }

    /** The nearest view with a click listener that holds a shown TextView with text. */
    static View clickableShowing(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buyingFromSettingsWithNoTalentSendsStatus2008AndLeadsToAddingATalent() {
        // A fresh account with no talent, so buying ends early.
        logIn("buy.notalent@example.com", "Tariq");
        MainActivity main = openSettings();
        row(main, R.string.get_more_visibility).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        PurchaseActivity purchase = openPurchase(next);
        List<String> shown = shownTexts(purchase);
        assertTrue(shown.toString(), shown.contains("Feature my profile"));
        assertTrue(shown.contains("1 week"));
        assertTrue(shown.contains("1 month"));

        purchase.findViewById(R.id.purchase).performClick();
        // With no talent, the tap finishes the screen with RESULT_OK and a "notalents" flag; fed
        // back to MainActivity, this switches the pager to page 0, where talents are added.
        waitWithFrames(purchase::isFinishing);
        Intent result = shadowOf(purchase).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertTrue(result.getBooleanExtra("notalents", false));

        shadowOf(main).receiveResult(next, Activity.RESULT_OK, result);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void buyingFromTheHomeCardWithATalentIsAnsweredUnpaidAndTheServerRecordsIt() {
        long me = logIn("buy.billing@example.com", "Bilal").getProfile().getUserId();
        call(Jobify.addNewSkill(102, "", "", 30, 1, 1, false, 33.89, 35.5));
        // Each test that builds MainActivity on its home page pauses the choreographer first and
        // then waits with waitWithFrames.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String card = main.getString(R.string.feature_me_title);
        waitWithFrames(() -> texts(main.getWindow().getDecorView()).contains(card));
        clickableShowing(main.getWindow().getDecorView(), card).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The home card requests product 1.
        assertEquals(1, next.getIntExtra("productId", -1));
        PurchaseActivity purchase = openPurchase(next);

        purchase.findViewById(R.id.purchase).performClick();
        waitWithFrames(() -> !purchasesOf(me).isEmpty());
        StubServer.PurchaseRecord cancelled = purchasesOf(me).get(0);
        // 6000 is the status the history test below shows as "Cancelled": the store took no
        // payment, so the record is not applied, the screen stays open without a result, and the
        // user can still be featured.
        assertEquals(6000, cancelled.status());
        assertEquals("feature_week", cancelled.code());
        assertFalse(cancelled.applied());
        assertFalse(purchase.isFinishing());
        assertNull(shadowOf(purchase).getResultIntent());
        assertTrue(call(Jobify.getHome(0, 0)).isCanBeFeatured());
    }

    @Test
    public void aPurchaseTheStoreTookIsConsumedAndFeaturesTheUser() {
        logIn("buy.paid@example.com", "Paula");
        call(Jobify.addNewSkill(102, "", "", 30, 1, 1, false, 33.89, 35.5));
        PurchaseActivity purchase = openPurchase(new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class));
        // The store now holds a paid feature_week for this package, so the tap completes the
        // purchase.
        BillingClient.payForTest("feature_week", purchase.getPackageName());

        purchase.findViewById(R.id.purchase).performClick();
        waitWithFrames(purchase::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertTrue(shadowOf(purchase).getResultIntent().getBooleanExtra("purchased", false));
        // After a paid purchase the home reply no longer offers featuring, and the cached purchase
        // info carries status 200.
        assertFalse(call(Jobify.getHome(0, 0)).isCanBeFeatured());
        // AlwaysUseCache reads the stored list without going back to the server; the cast follows
        // the type that is stored under "purchases".
        List<PurchaseInfo> cached = (List<PurchaseInfo>) Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache());
        assertEquals(200, cached.get(0).getStatus());
        // a featured talent leads every list of the server that the other tests share
        call(Jobify.unfeature());
    }

    @Test
    public void theCategoryListsFeatureRowAlsoLeadsToBuyingVisibility() {
        logIn("buy.category@example.com", "Carla");
        call(Jobify.addNewSkill(103, "", "", 20, 2, 1, false, 33.89, 35.5));
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home Services leads to CategoryActivity, and Plumbing, where this account's talent sits,
        // shows the feature row.
        waitWithFrames(() -> texts(main.getWindow().getDecorView()).contains("Home Services"));
        clickableShowing(main.getWindow().getDecorView(), "Home Services").performClick();
        ActivityController<CategoryActivity> screen = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CategoryActivity category = screen.get();
        waitWithFrames(() -> texts(category.getWindow().getDecorView()).contains("Plumbing"));
        clickableShowing(category.getWindow().getDecorView(), "Plumbing").performClick();

        String row = category.getString(R.string.feature_me_title);
        waitWithFrames(() -> texts(category.getWindow().getDecorView()).contains(row));
        clickableShowing(category.getWindow().getDecorView(), row).performClick();
        Intent next = shadowOf(category).getNextStartedActivity();
        // The category's feature row requests the same product 1 as the home card.
        assertEquals(1, next.getIntExtra("productId", -1));
        openPurchase(next);

        // turned, the screen keeps its feature row, which still leads to buying visibility
        Bundle state = new Bundle();
        // Simulates a rotation: state is saved while the screen goes down and is handed to a new
        // instance built from the same intent.
        screen.pause().saveInstanceState(state).stop().destroy();
        CategoryActivity turned = Robolectric.buildActivity(CategoryActivity.class, category.getIntent()).setup(state).get();
        RecyclerView list = turned.findViewById(R.id.recycler);
        // More than one child means the restored list has bound its feature row, which is first,
        // along with at least one more item.
        waitWithFrames(() -> list.getChildCount() > 1);
        list.getChildAt(0).performClick();
        assertEquals(1, shadowOf(turned).getNextStartedActivity().getIntExtra("productId", -1));
    }

    @Test
    public void historyListsTheServersPurchasesAndAnEmptyRestoreClosesTheScreen() {
        long me = logIn("buy.history@example.com", "Hana").getProfile().getUserId();
        // Seeds a pending record (status 9000, with a token unique to this user) and a cancelled
        // one (status 6000, no token), which history must list with "Payment pending" and
        // "Cancelled".
        RequestPurchaseProduct pending = new RequestPurchaseProduct();
        pending.setCode("feature_month");
        pending.setPurchaseToken("pending-" + me);
        pending.setStatus(9000);
        call(Jobify.purchase(pending));
        RequestPurchaseProduct cancelled = new RequestPurchaseProduct();
        cancelled.setCode("feature_week");
        cancelled.setStatus(6000);
        call(Jobify.purchase(cancelled));
        MainActivity main = openSettings();
        row(main, R.string.get_more_visibility).performClick();
        PurchaseActivity purchase = openPurchase(shadowOf(main).getNextStartedActivity());

        purchase.findViewById(R.id.history).performClick();
        Intent history = shadowOf(purchase).getNextStartedActivity();
        assertEquals(AllProductsActivity.class.getName(), history.getComponent().getClassName());
        AllProductsActivity list = Robolectric.buildActivity(AllProductsActivity.class, history).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        waitWithFrames(() -> recycler.getAdapter() != null);
        List<String> shown = shownTexts(list);
        assertTrue(shown.toString(), shown.contains("Feature my profile - 1 month"));
        assertTrue(shown.contains("Payment pending"));
        assertTrue(shown.contains("Feature my profile - 1 week"));
        assertTrue(shown.contains("Cancelled"));

        // With nothing held by the store for this account, the restore screen finishes on its own.
        purchase.findViewById(R.id.restore_purchase).performClick();
        AllProductsActivity restore = Robolectric.buildActivity(AllProductsActivity.class, shadowOf(purchase).getNextStartedActivity()).setup().get();
        waitWithFrames(restore::isFinishing);
    }

    @Test
    public void resumingTheMainScreenReportsAPurchaseTheStoreStillHolds() {
        long me = logIn("buy.resume@example.com", "Rami").getProfile().getUserId();
        // The store holds a paid feature_month before MainActivity even starts.
        BillingClient.payForTest("feature_month", RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A pause and resume drives the re-check; the wait ends when the server has this user's
        // purchase recorded as applied.
        controller.pause().resume();
        waitWithFrames(() -> !purchasesOf(me).isEmpty() && purchasesOf(me).get(0).applied());
        assertEquals("feature_month", purchasesOf(me).get(0).code());
    }
}
