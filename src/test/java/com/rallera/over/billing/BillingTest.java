package com.rallera.over.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.StoreBillingService;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rallera.over.Host;
import com.rallera.over.application.OverActivity;
import com.rallera.share.billing.Inventory;
import com.rallera.share.events.BillingEvent;
import com.rallera.share.ui.events.BillingInitializedEvent;
import com.rallera.share.ui.events.BillingSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTest {
	/**
	 * The product id bought in the first test and looked up in the inventory.
	 */
	private static final String MARKS = "com.rallera.over.artpack.marks";

	/**
	 * Records every event it receives, in arrival order, so the tests can count them.
	 */
	public static class Events {
		final List<Inventory> initialized = new ArrayList<>();
		final List<BillingSuccessEvent> succeeded = new ArrayList<>();

		@Subscribe
		public void onInitialized(BillingInitializedEvent event) {
			initialized.add(event.getInventroy());
		}

		@Subscribe
		public void onSuccess(BillingSuccessEvent event) {
			succeeded.add(event);
		}
	}

	private static Events started(OverActivity activity) {
		Events events = new Events();
		// The listener is registered before any frame is drawn, so an initialized event posted
		// while these 14 frames run is recorded.
		bus(activity).register(events);
		Host.drawFrames(activity, 14);
		return events;
	}

	private static EventBus bus(OverActivity activity) {
		return activity.getOverApplication().getContext().getEventBus();
	}

	@Test
	public void theStoreAnswersUnpaidUntilTheUserPays() {
		Host.registerStandIns(null);
		OverActivity activity = Host.launch();
		Events events = started(activity);

		assertEquals(1, events.initialized.size());
		Inventory inventory = events.initialized.get(0);
		assertTrue(inventory.getAllPurchases().isEmpty());
		assertEquals("Marks", inventory.getSkuDetails(MARKS).getTitle());
		// Only the presence of a price is checked for the bundle, not its value.
		assertNotNull(inventory.getSkuDetails("com.rallera.over.bundle.all").getPrice());

		bus(activity).post(new BillingEvent(MARKS));
		Host.answerPurchase(activity);
		// The first answer comes before any grant, so the purchase must not succeed.
		assertTrue(events.succeeded.isEmpty());
		assertFalse(inventory.hasPurchase(MARKS));

		StoreBillingService.grant(MARKS);
		bus(activity).post(new BillingEvent(MARKS));
		Host.answerPurchase(activity);
		assertEquals(1, events.succeeded.size());
		// The inventory captured at start now has the purchase, so the app updates that same
		// object.
		assertTrue(inventory.hasPurchase(MARKS));
	}

	@Test
	public void withoutABillingServiceSetupFailsAndNothingIsInitialized() {
		OverActivity activity = Host.launch();
		Events events = started(activity);
		assertTrue(events.initialized.isEmpty());
	}
}
