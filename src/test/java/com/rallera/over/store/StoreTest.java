/*
 * Drives the store through the UI and reads screen controls by reflection. It opens the artwork
 * selector from the layer menu, the store from there, and pack, group and bundle menus from the
 * store. Purchases are simulated by granting a SKU in StoreBillingService and answering the
 * purchase flow, and the tests rely on a grant being in effect when the purchase is answered. The
 * tests also check pack cell layout, empty-section placeholders, ownership seen at a fresh launch,
 * a push that opens a pack, and where back leads after visiting a bundle.
 */
package com.rallera.over.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.android.vending.billing.StoreBillingService;
import com.rallera.over.Host;
import com.rallera.over.application.OverActivity;
import com.rallera.over.application.OverPushReceiver;
import com.rallera.share.events.BillingEvent;
import com.rallera.share.resources.store.ArtPack;
import com.rallera.share.resources.store.ArtworkEntry;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.controls.BitmapButton;
import com.rallera.share.ui.controls.elements.ArtworkElement;
import com.rallera.share.ui.controls.store.StoreMenu;
import com.rallera.share.ui.controls.store.StorePackMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {
	private static final String MARKS = "com.rallera.over.artpack.marks";
	private static final String SERIF = "com.rallera.over.fontpack.serif";
	private static final String BUNDLE = "com.rallera.over.bundle.all";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The result type is inferred from each call's assignment target, so one helper serves
	 * Control, StoreMenu and StorePackMenu lookups.
	 */
	private static <T> T screenField(OverActivity activity, String name) {
		return Host.field(activity.getOverApplication().getContext().getCurrentScreen(), name);
	}

	/**
	 * Reveals the control, taps it, then draws 30 frames so the resulting menu has settled before
	 * the caller checks it.
	 */
	private static void tapIn(OverActivity activity, Control control) {
		Host.reveal(activity, control);
		Host.tapControl(activity, control);
		Host.drawFrames(activity, 30);
	}

	/** Opens the layer menu, then its Add Artwork. */
	private static void openArtworkSelector(OverActivity activity) {
		Host.openLayerMenu(activity);
		Host.tap(activity, 110, 284);
		Host.drawFrames(activity, 30);
	}

	/** From the artwork selector, its store button. */
	private static StoreMenu openStoreFromArtwork(OverActivity activity) {
		openArtworkSelector(activity);
		tapIn(activity, Host.field(screenField(activity, "artworkMenu"), "storeButton"));
		StoreMenu store = screenField(activity, "store");
		assertFalse(store.isHidden());
		return store;
	}

	/** The user buys the SKU and the store lets the purchase through. */
	private static void buy(OverActivity activity, String sku) {
		// The grant comes first, so the purchase answered below goes through.
		StoreBillingService.grant(sku);
		activity.getOverApplication().getContext().getEventBus().post(new BillingEvent(sku));
		Host.answerPurchase(activity);
	}

	private static Control packButton(StoreMenu store, String key) {
		// Pack buttons are looked up by SKU in the store's private cache.
		Map<String, Control> buttons = Host.field(store, "cachedPackButtons");
		return buttons.get(key);
	}

	@Test
	public void artworkFromAFreePackLandsWithTheChosenCharacter() throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		openArtworkSelector(activity);
		Host.tap(activity, 130, 345); // the free Shapes pack
		Host.drawFrames(activity, 30);
		ArtworkElement artwork = (ArtworkElement) activity.getOverApplication().getContext().getDocument().getCurrentElement();
		Host.tap(activity, 160, 270); // the triangle
		Host.drawFrames(activity, 10);
		// The triangle cell puts "▲" into the new artwork element.
		assertEquals("▲", artwork.getText());
	}

	@Test
	public void theStoreOpensItsPacksGroupsAndBundles() throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		StoreMenu store = openStoreFromArtwork(activity);

		tapIn(activity, packButton(store, MARKS));
		Control packMenu = screenField(activity, "storePackMenu");
		assertFalse(packMenu.isHidden());
		// The pack menu must show the Marks pack and offer its purchase banner.
		assertEquals(MARKS, ((ArtPack) Host.field(packMenu, "currentArtPack")).getSku());
		assertNotNull(Host.field(packMenu, "packPurchaseBanner"));
		// Back closes the pack menu and returns to the store.
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		Host.drawFrames(activity, 30);
		assertTrue(packMenu.isHidden());
		assertFalse(store.isHidden());

		Map<String, Control> groups = Host.field(store, "cachedGroupButtons");
		tapIn(activity, groups.get("Collection"));
		assertFalse(((Control) screenField(activity, "storePackGroup")).isHidden());
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		Host.drawFrames(activity, 30);

		Map<String, Control> buttons = Host.field(store, "cachedPackButtons");
		Control bundle = null;
		// The bundle's button is found by matching the end of each key rather than by a direct
		// lookup.
		for (Map.Entry<String, Control> entry : buttons.entrySet()) {
			if (entry.getKey().endsWith("com.rallera.over.bundle.all")) {
				bundle = entry.getValue();
			}
		}
		tapIn(activity, bundle);
		assertFalse(((Control) screenField(activity, "storeBundleMenu")).isHidden());
	}

	@Test
	public void aPurchaseUnlocksOnlyAfterTheUserPays() throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		StoreMenu store = openStoreFromArtwork(activity);
		tapIn(activity, packButton(store, MARKS));
		Control packMenu = screenField(activity, "storePackMenu");
		// Without a grant, this purchase is answered but must not unlock anything: the Marks menu
		// image stays out of the artwork menu's bitmaps.
		Host.tapControl(activity, Host.field(packMenu, "packPurchaseBanner"));
		Host.answerPurchase(activity);
		Host.drawFrames(activity, 10);
		Map<String, ?> artwork = Host.field(screenField(activity, "artworkMenu"), "bitmapImages");
		assertFalse(artwork.containsKey("assets://images/store/marks_menu.png"));

		// Once the SKU is granted, the same banner and answer unlock the pack, and its menu image
		// appears.
		StoreBillingService.grant(MARKS);
		Host.tapControl(activity, Host.field(packMenu, "packPurchaseBanner"));
		Host.answerPurchase(activity);
		Host.drawFrames(activity, 30);
		artwork = Host.field(screenField(activity, "artworkMenu"), "bitmapImages");
		assertTrue(artwork.containsKey("assets://images/store/marks_menu.png"));
	}

	@Test
	public void anEntryAfterAPartLineStartsOnTheNextLine() throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		tapIn(activity, packButton(openStoreFromArtwork(activity), MARKS));
		StorePackMenu packMenu = screenField(activity, "storePackMenu");
		ArtPack marks = Host.field(packMenu, "currentArtPack");
		String entry = "<artworkEntry><characters>%s</characters><font>Marks.ttf</font><rows>5</rows><displayName>Marks</displayName></artworkEntry>";
		// Simple XML builds a pack of two entries: "#@" with two characters and "&%$" with three,
		// since &amp; unescapes to &.
		ArtPack pack = new Persister().read(ArtPack.class, "<artPack name=\"Two\"><list>" + String.format(entry, "#@")
				+ String.format(entry, "&amp;%$") + "</list></artPack>");
		for (ArtworkEntry artwork : pack.getEntries()) {
			// The parsed entries have no font resource set, so each borrows the one from the
			// loaded Marks pack's first entry.
			artwork.setFontResource(marks.getEntries().get(0).getFontResource());
		}
		packMenu.expandPack(pack);
		// Two characters, three padding cells, then the next entry.
		List<Control> cells = packMenu.getControls();
		// The assertions assume five cells to a line: cell 4, the last padding cell, is still on
		// the first line at y=0, and cell 5 starts one cell height down.
		assertEquals(0, cells.get(4).getY(), 0.01);
		assertEquals(cells.get(0).computeSize().getHeight(), cells.get(5).getY(), 0.01);
	}

	@Test
	public void withEverythingOwnedEachEmptySectionShowsItsPlaceholder() throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		// Buying the all-inclusive bundle leaves every pack owned, so the store's sections are
		// empty.
		buy(activity, BUNDLE);
		StoreMenu store = openStoreFromArtwork(activity);
		List<BitmapButton> placeholders = new ArrayList<>();
		// Only BitmapButton rows are collected: these are the placeholders.
		for (Control row : store.getControls()) {
			if (row instanceof BitmapButton) {
				placeholders.add((BitmapButton) row);
			}
		}
		// Waits up to 60 frames for every placeholder's bitmap to load. Exactly two sections are
		// expected to show one.
		Host.drawUntil(activity, 60, () -> placeholders.stream().allMatch(b -> b.getBitmap() != null));
		assertEquals(2, placeholders.size());
		for (BitmapButton placeholder : placeholders) {
			assertNotNull(placeholder.getBitmap());
		}
	}

	@Test
	public void whatTheUserOwnsShowsAsOwnedAtStart() throws Exception {
		// The purchase is made in a first activity, and a new one is launched below, so ownership
		// must be known from the start, without a purchase during this launch.
		buy(Host.startWithPhoto(temp.newFolder()), SERIF);

		OverActivity activity = Host.launch();
		Host.drawFrames(activity, 40);
		Control fontSelector = screenField(activity, "fontSelector");
		// The selector is shown directly, and the owned Serif Display font must be listed in it.
		fontSelector.show();
		Host.drawFrames(activity, 30);
		assertNotNull(Host.button(fontSelector, "Serif Display"));
	}

	@Test
	public void aPushWithASkuOpensItsPack() throws Exception {
		Host.registerStandIns(temp.newFolder());
		// The push carries JSON data whose openSKU names the Marks pack.
		Intent push = new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", "{\"openSKU\":\"" + MARKS + "\"}");
		// The receiver starts an activity intent carrying the SKU in OPEN_SKU. Launching with that
		// intent must open the Marks pack menu.
		new OverPushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MARKS, start.getStringExtra(OverActivity.OPEN_SKU));

		OverActivity activity = Host.launch(start);
		Host.drawFrames(activity, 40);
		Control packMenu = screenField(activity, "storePackMenu");
		assertFalse(packMenu.isHidden());
		assertEquals(MARKS, ((ArtPack) Host.field(packMenu, "currentArtPack")).getSku());
	}

	@Test
	public void aBundleVisitedFromAnArtPackReturnsToTheArtStore() throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		StoreMenu store = openStoreFromArtwork(activity);
		tapIn(activity, packButton(store, MARKS));
		Control packMenu = screenField(activity, "storePackMenu");
		// The bundle's banner stays at the foot of the pack.
		Host.tapControl(activity, Host.field(packMenu, "categoryBundleBanner"));
		Host.drawFrames(activity, 30);
		assertFalse(((Control) screenField(activity, "storeBundleMenu")).isHidden());

		Host.tap(activity, 300, 100); // beside the bundle
		Host.drawFrames(activity, 30);
		assertFalse(store.isHidden());
		// The store remembers it was reached from artwork, so the back press below returns to the
		// artwork menu.
		assertEquals(StoreMenu.NavigationOrigin.ART, Host.field(store, "origin"));
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		Host.drawFrames(activity, 30);
		assertFalse(((Control) screenField(activity, "artworkMenu")).isHidden());
	}
}
