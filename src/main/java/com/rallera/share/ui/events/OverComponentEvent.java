/*
 * Mutable carrier that pairs an EventType with optional payloads: artwork, art pack, pack group,
 * bundle, size and store navigation origin. Only the event type is set by the constructor; every
 * other field stays null until its setter is called. Readers must therefore null-check any payload
 * that the code building the event did not fill. The type itself can also be replaced later
 * through its setter, so one instance may be reused for a different kind of event.
 */
package com.rallera.share.ui.events;

import com.rallera.share.resources.store.ArtPack;
import com.rallera.share.resources.store.ArtPackGroup;
import com.rallera.share.resources.store.ArtworkEntry;
import com.rallera.share.resources.store.BundleEntry;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.store.StoreMenu;

public class OverComponentEvent {



    /**
     * Twenty-four constants; the class ties no payload to any of them, so which fields accompany a
     * given type depends entirely on the code that builds the event.
     */
    public enum EventType {
        GALLERY,
        WHEEL_ARROW,
        FONT_SELECTOR,
        ADD_TEXT,
        ADD_ARTWORK,
        SET_ARTWORK,
        EDIT_ARTWORK,
        ADD,
        MORE,
        SAVE,
        EDIT,
        SHARE,
        SAVE_DONE,
        CRASH,
        CROP,
        TEXT_EDIT_MENU,
        PURCHASE_FONT,
        PURCHASE_ART,
        RESET,
        STORE,
        STORE_PACK,
        STORE_BUNDLE,
        STORE_PACK_GROUP,
        BACK
    }

    private ArtworkEntry artwork;
    private ArtPack pack;
    private EventType eventType;
    private BundleEntry bundle;
    private Size size;
    private StoreMenu.NavigationOrigin origin;
    private ArtPackGroup packGroup;

    public ArtPackGroup getPackGroup() {
        return this.packGroup;
    }

    public StoreMenu.NavigationOrigin getOrigin() {
        return this.origin;
    }

    public BundleEntry getBundle() {
        return this.bundle;
    }

    public Size getSize() {
        return this.size;
    }

    public void setBundle(BundleEntry bundle) {
        this.bundle = bundle;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void setOrigin(StoreMenu.NavigationOrigin origin) {
        this.origin = origin;
    }

    /**
     * The setter name differs from the getter getPackGroup, but both read and write the same
     * packGroup field.
     */
    public void setArtPackGroup(ArtPackGroup artPackGroup) {
        this.packGroup = artPackGroup;
    }

    public OverComponentEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType(){
        return this.eventType;
    }

    public void setEventType(EventType eventType){
        this.eventType = eventType;
    }

    public ArtworkEntry getArtwork() {
        return this.artwork;
    }

    public void setArtwork(ArtworkEntry artworkEntry){
        this.artwork = artworkEntry;
    }

    public void setArtPack(ArtPack pack) {
        this.pack = pack;
    }

    public ArtPack getPack() {
        return this.pack;
    }

}
