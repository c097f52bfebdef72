/*
 * Builds and holds the fonts the app offers, and ties billing to the purchase inventory. load()
 * must run first. It parses the bundled store XML into storeContent and starts billing setup. It
 * then builds the system, free and artwork font lists. When the inventory query succeeds, the
 * callback stores the inventory, refills fontPacks and posts a BillingInitializedEvent. Asset
 * fonts are tracked in loadingTasks, one task per resource. Each is loaded at once, or later one
 * at a time by doLazySlowLoading.
 */
package com.rallera.over.resources;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Stopwatch;
import com.google.common.eventbus.EventBus;
import com.google.inject.Singleton;
import com.rallera.over.billing.IabHelper;
import com.rallera.over.billing.IabResult;
import com.rallera.over.graphics.AndroidTypeface;
import com.rallera.share.billing.Inventory;
import com.rallera.share.billing.Purchase;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.resources.OverFontManager;
import com.rallera.share.resources.OverFontResource;
import com.rallera.share.resources.store.ArtPack;
import com.rallera.share.resources.store.ArtPackGroup;
import com.rallera.share.resources.store.ArtworkEntry;
import com.rallera.share.resources.store.FontEntry;
import com.rallera.share.resources.store.FontPack;
import com.rallera.share.resources.store.StoreContent;
import com.rallera.share.subscribers.BillingEventSubscriber;
import com.rallera.share.ui.events.BillingInitializedEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Singleton
public class AndroidFontManager implements OverFontManager, BillingEventSubscriber {
	private static String BILLING_TAG = "BILLING";
	/**
	 * This field is static, so one inventory is shared by every instance. It stays null until the
	 * billing query succeeds, and clearAll and addPurchase read it.
	 */
	private static Inventory inventory;

	private EventBus eventBus;
	private OverGraphicsFactory graphicsFactory;
	private IabHelper billingHelper;
	private Activity activity;

	private List<OverFontResource> systemFonts;
	private List<OverFontResource> customFonts;
	/**
	 * The list is final and is cleared and refilled in place, so a list already returned by
	 * getFontPacks sees each reload.
	 */
	private final List<FontPack> fontPacks = new ArrayList<>();
	private StoreContent storeContent;
	/**
	 * Set only after billing setup succeeds. While it is true, loadUserInventory skips setup.
	 */
	private boolean isBillingInitialized = false;
	/**
	 * Insertion-ordered, so doLazySlowLoading visits fonts in the order they were requested. A
	 * resource already present as a key never gets a second task.
	 */
	private Map<OverFontResource, LoadFontsTask> loadingTasks;
	/**
	 * Time of the last lazy-load step in milliseconds. It starts at 0, so the first call always
	 * runs.
	 */
	private long slowLoadTime;

	@Inject
	public AndroidFontManager(
			Activity activity,
			OverGraphicsFactory graphicsFactory,
			IabHelper iabHelper,
			EventBus eventBus
	) throws Exception {
		this.eventBus = eventBus;
		this.graphicsFactory = graphicsFactory;
		this.billingHelper = iabHelper;
		this.loadingTasks = new LinkedHashMap<>();
		this.activity = activity;
	}

	@Override
	public void load() throws Exception {
		Serializer serializer = new Persister();
		// The stream is closed in finally even when parsing fails, and a parse failure propagates
		// out of load.
		InputStream contentXML = activity.getResources().getAssets().open("xml/storeContent.xml");
		try {
			storeContent = serializer.read(StoreContent.class, contentXML);
		} finally {
			contentXML.close();
		}

		// The store SKUs are passed to the inventory query so that details for those products are
		// fetched along with the user's purchases.
		List<String> additionalSkuDetailsToQuery = new ArrayList<>();
		additionalSkuDetailsToQuery.addAll(storeContent.getSkus());
		loadUserInventory(additionalSkuDetailsToQuery);

		systemFonts = loadSystemFonts(
				storeContent.getBannedSystemFonts());

		customFonts = loadFreeFonts();

		// loadArtworkList attaches a font resource to each artwork entry and returns the same
		// storeContent object.
		storeContent = loadArtworkList();
		// premium fonts will get loaded when billing is done
	}

	/**
	 * Setup calls back asynchronously, and the inventory is queried only if setup succeeds. A
	 * failure at either stage is only logged, which leaves inventory null and fontPacks empty.
	 */
	private void loadUserInventory(final List<String> additionalSkuList) {
		if (!isBillingInitialized) {
			billingHelper.startSetup(
				new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						Log.d(BILLING_TAG, "Setup finished.");

						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							Log.e(BILLING_TAG, result.getResponse()
									+ ":" + result.getMessage());
						} else if (billingHelper != null) {
							Log.d(BILLING_TAG, "Setup successful. Querying inventory.");

							isBillingInitialized = true;

							Log.d(BILLING_TAG, "Setup successful. Querying inventory.");
							billingHelper.queryInventoryAsync(true, additionalSkuList,
									new IabHelper.QueryInventoryFinishedListener() {
										@Override
										public void onQueryInventoryFinished(
												IabResult result,
												Inventory playInventory) {

											Log.d(BILLING_TAG, "Query inventory finished.");

											// Have we been disposed of in the meantime? If so, quit.
											if (billingHelper != null) {
												if (result.isFailure()) {
													Log.e(BILLING_TAG,
															result.getResponse() +
																	":" +
																	result.getMessage());
												} else {
													Log.d(BILLING_TAG,
															"Query inventory was successful.");

													inventory = playInventory;

													try {
														// A failure here is logged but not rethrown, so the
														// event below is still posted.
														reloadPremiumFontPacks();
													} catch (Exception e) {
														Log.e(BILLING_TAG, e.getMessage(), e);
													}

													eventBus.post(new BillingInitializedEvent(
															playInventory
													));
												}
											}
										}
									});
						}
					}
				}
			);
		}
	}

	@Override
	public List<OverFontResource> getSystemFonts() {
		return systemFonts;
	}

	@Override
	public List<OverFontResource> getCustomFonts() {
		return customFonts;
	}

	@Override
	public List<FontPack> getFontPacks() {
		return fontPacks;
	}

	@Override
	public StoreContent getStoreContent() {
		return storeContent;
	}

	/**
	 * Each path from enumerateSystemFonts is decoded for its font name, and files with no readable
	 * name are skipped. A name is banned if it contains any banned string, so "Roboto" drops
	 * "Roboto-Bold". Kept fonts get their typeface at once and are marked loaded, so they never
	 * enter loadingTasks.
	 */
	private List<OverFontResource> loadSystemFonts(
			List<String> bannedSystemFonts
	) throws IOException {
		Stopwatch watch = Stopwatch.createStarted();
		Log.d("PERFORMANCE", "FONTMANAGER - Start Loading System Fonts");
		List<OverFontResource> fonts = new ArrayList<>();

		List<String> systemFonts = enumerateSystemFonts();
		for (String path : systemFonts) {
			OverFontResource overFont =
					new OverFontResource(OverGraphicsFactory.Path.SYSTEM, path);

			AndroidFontDecoder analyzer = new AndroidFontDecoder();
			String fontName = analyzer.getFontName(overFont.getResourcePath());

			if (fontName != null) {
				boolean banned = false;
				for (String bannedFontName : bannedSystemFonts) {
					if (fontName.contains(bannedFontName)) {
						banned = true;
					}
				}
				if (!banned) {
					try {
						// If a file fails to become a typeface, only that file is dropped.
						OverTypeface typeface = new AndroidTypeface(
								Typeface.createFromFile(overFont.getResourcePath()));
						overFont.setName(fontName);
						overFont.setTypeface(typeface);
						overFont.setLoaded(true);
						fonts.add(overFont);
					} catch (Exception e) {
						// don't worry about system font that doesn't load
					}
				}
			}
		}
		Log.d("PERFORMANCE", "FONTMANAGER - Finished Loading System Fonts: " + watch.elapsed(TimeUnit.MILLISECONDS) + "ms");
		watch.stop();
		return fonts;
	}

	private List<OverFontResource> loadFreeFonts() throws IOException {
		Stopwatch watch = Stopwatch.createStarted();
		Log.d("PERFORMANCE", "FONTMANAGER - Start Loading Free Fonts");

		List<OverFontResource> fonts = new ArrayList<>();
		// Free fonts come from fonts/free/ in the assets. Each is loaded right away, so its
		// typeface exists before this method returns.
		for (FontEntry freeFont : storeContent.getFreeFonts()) {
			String fontPath = "fonts/free/" + freeFont.getFont();
			OverFontResource fontRes = new OverFontResource(
					OverGraphicsFactory.Path.ASSET, fontPath, freeFont.getDisplayName(), freeFont.getCredit());
			fonts.add(fontRes);
			requestLoad(fontRes);
		}

		Log.d("PERFORMANCE", "FONTMANAGER - Finished Loading Free Fonts: " + watch.elapsed(TimeUnit.MILLISECONDS) + "ms");
		watch.stop();
		return fonts;
	}

	@Override
	public void reloadPremiumFontPacks() throws Exception {
		Stopwatch watch = Stopwatch.createStarted();
		Log.d("PERFORMANCE", "FONTMANAGER - Start Loading Premium Fonts");

		fontPacks.clear();
		// Every pack in the store XML is copied whether or not it was bought, because the
		// inventory is not consulted here.
		for (FontPack pack : storeContent.getFontPacks()) {
			fontPacks.add(pack);
		}

		Log.d("PERFORMANCE", "FONTMANAGER - Finished Loading Premium Fonts: " + watch.elapsed(TimeUnit.MILLISECONDS) + "ms");
		watch.stop();
	}

	/**
	 * Builds new resources from fonts/premium/ for one pack and loads each of them at once.
	 */
	@Override
	public List<OverFontResource> loadFontsForPremiumPack(FontPack premiumFontList) {
		List<OverFontResource> fonts = new ArrayList<>();
		for (FontEntry entry : premiumFontList.getEntries()) {
			String fontPath = "fonts/premium/" + entry.getFont();
			OverFontResource fontRes = new OverFontResource(
					OverGraphicsFactory.Path.ASSET, fontPath, entry.getDisplayName(), entry.getCredit());
			fonts.add(fontRes);
			requestLoad(fontRes);
		}
		return fonts;
	}

	@Override
	public void requestLoad(OverFontResource fontResource, boolean loadNow) {
		if (!loadingTasks.containsKey(fontResource)) {
			LoadFontsTask task = new LoadFontsTask();
			loadingTasks.put(fontResource, task);
			if (loadNow) {
				task.doInBackground(fontResource);
			}
		}
	}

	private void requestLoad(OverFontResource fontResource) {
		requestLoad(fontResource, true);
	}

	@Override
	public void doLazySlowLoading() {
		// Runs at most one step per 100 ms. For example, calls at 50 and 120 ms after the last
		// step: only the 120 ms call proceeds. Each step loads the first unloaded font whose task
		// is PENDING, then stops.
		if (System.currentTimeMillis() - slowLoadTime > 100) {
			slowLoadTime = System.currentTimeMillis();

			Iterator<OverFontResource> iter = loadingTasks.keySet().iterator();
			while (iter.hasNext()) {
				OverFontResource font = iter.next();
				LoadFontsTask task = loadingTasks.get(font);

				if (!font.isLoaded()) {
					// A task leaves PENDING only through execute, which this class never calls, so
					// isLoaded is what skips fonts that are already done.
					if (task.getStatus() == AsyncTask.Status.PENDING) {
						task.doInBackground(font);
						break;
					}
				}
			}
		}
	}

	/**
	 * Only ASSET fonts get a typeface, and other path types are left untouched. The result is the
	 * number of resources passed in.
	 */
	private class LoadFontsTask extends AsyncTask<OverFontResource, Integer, Long> {
		@Override
		protected Long doInBackground(OverFontResource... fonts) {
			for (OverFontResource fontRes : fonts) {
				if (fontRes.getPathType() == OverGraphicsFactory.Path.ASSET) {
					String fontName = fontRes.getName();
					OverTypeface typeface = graphicsFactory.createTypeface(OverGraphicsFactory.Path.ASSET, fontRes.getResourcePath());
					fontRes.setName(fontName);
					fontRes.setTypeface(typeface);
					fontRes.setLoaded(true);
				}
			}
			return (long) fonts.length;
		}
	}

	@Override
	public void clearAll() {
		// Consumes every purchase in the stored inventory. No listener is given, so the results
		// are not observed.
		for (Purchase p : inventory.getAllPurchases()) {
			billingHelper.consumeAsync(p, null);
			billingHelper.flagEndAsync();
		}
	}

	/**
	 * Artwork entries come from packs inside groups and from standalone packs. Each gets a
	 * resource under artwork/, named after its pack, and is loaded at once.
	 */
	private StoreContent loadArtworkList() throws Exception {
		for (ArtPackGroup group : storeContent.getArtPackGroups()) {
			for (ArtPack artPack : group.getArtpacks()) {
				for (ArtworkEntry entry : artPack.getEntries()) {
					String fontPath = "artwork/" + entry.getFont();
					OverFontResource fontRes =
							new OverFontResource(OverGraphicsFactory.Path.ASSET, fontPath);
					fontRes.setName(artPack.getName());
					entry.setFontResource(fontRes);

					requestLoad(fontRes, true);
				}
			}
		}

		for (ArtPack artPack : storeContent.getArtPacks()) {
			for (ArtworkEntry entry : artPack.getEntries()) {
				String fontPath = "artwork/" + entry.getFont();
				OverFontResource fontRes =
						new OverFontResource(OverGraphicsFactory.Path.ASSET, fontPath);
				fontRes.setName(artPack.getName());
				entry.setFontResource(fontRes);

				requestLoad(fontRes, true);
			}
		}

		return storeContent;
	}


	private List<String> enumerateSystemFonts() throws IOException {
		// Searches an overfonts folder on external storage and then three system paths, in that
		// order. Missing directories and null listFiles results are skipped. Every file is
		// returned, and the name decoding later drops the unreadable ones.
		String overFontsDir = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "overfonts";

		final String[] fontdirs = new String[]{overFontsDir, "/system/fonts", "/system/font", "/data/fonts"};

		List<String> fonts = new ArrayList<>();
		for (String fontdir : fontdirs) {
			File dir = new File(fontdir);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						fonts.add(file.getAbsolutePath());
					}
				}
			}
		}
		return fonts;
	}

	public Inventory addPurchase(Purchase purchase) {
		// Adds the purchase to the shared static inventory and returns that inventory.
		inventory.addPurchase(purchase);

		return inventory;
	}
}
