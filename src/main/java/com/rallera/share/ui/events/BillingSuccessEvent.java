/*
 * Holds a final Inventory reference fixed at construction, so it never changes after creation.
 */
package com.rallera.share.ui.events;

import com.rallera.share.billing.Inventory;

public class BillingSuccessEvent {

    private final Inventory inventory;

    public BillingSuccessEvent(Inventory inventory){

        this.inventory = inventory;
    }

    public Inventory getInventory(){return this.inventory;}

}
