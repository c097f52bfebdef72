/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.rallera.share.subscribers;

public interface SaveEventSubscriber {}
