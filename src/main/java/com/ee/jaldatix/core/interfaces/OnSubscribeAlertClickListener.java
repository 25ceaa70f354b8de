package com.ee.jaldatix.core.interfaces;

import com.ee.jaldatix.core.dto.payment.SubscriptionDto;

/**
 * Receives the confirmed subscription of a subscribe alert.
 */
public interface OnSubscribeAlertClickListener {

    void onSubscribeAlertClicked(SubscriptionDto subscription, String transactionId);
}
