/*
 * Wraps one Inventory reference, set at construction and read back through its only getter.
 */
package com.rallera.share.ui.events;

import com.rallera.share.billing.Inventory;

public class BillingInitializedEvent {

    public BillingInitializedEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    private Inventory inventory;

    public Inventory getInventroy(){return this.inventory;}

}
