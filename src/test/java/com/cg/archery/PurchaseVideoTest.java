package com.cg.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dm.doodlestorelibrary.DoodleStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

public class PurchaseVideoTest extends MainActivityRun {

    private void createBilling() {
        // The sku list is one '#'-joined string, and gem_unknown in later tests is not in it.
        activity.internalCreateBilling("gem_small#gem_big");
        idle();
    }

    private void buy(String sku) {
        activity.internalBilling(sku);
        idle();
    }

    private void certifySuccess(String sku) {
        activity.internalPurchaseCertifySucess(sku);
        idle();
    }

    @Test
    public void unpaidPurchaseFailsAndTheGameGetsNothing() {
        start();
        createBilling();
        buy("gem_big");
        assertTrue(logged("archery purchase", "onPurchaseFail"));
        activity.interalCheckHasPurchaseNeedCertify();
        idle();
        assertTrue(unity().isEmpty());
    }

    @Test
    public void paidPurchaseIsCertifiedThenConsumed() {
        DoodleStore.paid = true;
        start();
        createBilling();
        buy("gem_big");
        activity.interalCheckHasPurchaseNeedCertify();
        idle();
        String certify = unity().get(0);
        assertTrue(certify, certify.matches("Callback_CertifyPurchase gem_big#com\\.cg\\.archery#[0-9a-f-]{36}#"));
        certifySuccess("gem_big");
        assertEquals("OnPurchaseSuccess gem_big", unity().get(1));
        // The purchase was consumed on success, so a second check has nothing to send and the
        // count stays at two.
        activity.interalCheckHasPurchaseNeedCertify();
        idle();
        assertEquals(2, unity().size());
    }

    @Test
    public void certifyQueueSendsTheOldestFirstKeepsAPurchaseOnceAndWaitsForAMatch() {
        DoodleStore.paid = true;
        start();
        createBilling();
        buy("gem_small");
        buy("gem_big");
        // On resume the store reports both purchases, not consumed yet, once more.
        controller.pause().resume();
        idle();
        activity.interalCheckHasPurchaseNeedCertify();
        idle();
        certifySuccess("gem_unknown");
        certifySuccess("gem_small");
        certifySuccess("gem_big");
        // Only the part before the first '#' is compared. gem_unknown adds nothing, and gem_big's
        // request appears only after gem_small is certified.
        assertEquals(Arrays.asList("Callback_CertifyPurchase gem_small", "Callback_CertifyPurchase gem_small",
                        "OnPurchaseSuccess gem_small", "Callback_CertifyPurchase gem_big", "OnPurchaseSuccess gem_big"),
                unity().stream().map(sent -> sent.split("#")[0]).collect(Collectors.toList()));
    }

    @Test
    public void buyBeforeBillingIsCreatedIsSurvived() {
        start();
        buy("gem_big");
        createBilling();
        buy("gem_unknown");
        assertFalse(logged("archery purchase", "onPurchaseFail"));
        buy("gem_big");
        assertTrue(logged("archery purchase", "onPurchaseFail"));
    }

    @Test
    public void videoIsAvailableOnceAdsAreCreatedAndPlayingItTellsTheGame() {
        signApp();
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertFalse(activity.internalIsVideoAvailable());
        controller.start().resume();
        idle();
        assertTrue(activity.internalIsVideoAvailable());
        activity.internalPlayVideo();
        idle();
        assertEquals(Collections.singletonList("OnVideoPlayFinished "), unity());
        assertTrue(activity.internalIsVideoAvailable());
    }
}
