package com.ee.jaldatix.core.interfaces;

import com.ee.jaldatix.core.dto.payment.SubscriptionDto;

/**
 * Result of a purchase or subscription flow. code is CoreChildActivity.MAGAZINE_PURCHASED,
 * ERROR_CANCELLED or ERROR_ALREADY_OWNED; transactionId is the order id of a purchase.
 */
public interface OnPurchaseFinishListener {

    void onPurchaseFinished(Object magazineObj, SubscriptionDto subscription, int code, String transactionId);
}
