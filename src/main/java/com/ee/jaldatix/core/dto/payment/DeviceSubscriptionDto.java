/*
 * The Gson target for the device-subscription answer, with a toString that lists each
 * subscription's id and title.
 */
package com.ee.jaldatix.core.dto.payment;

import java.util.List;

/**
 * Answer of Device/Subscription.ashx: the subscriptions this device is entitled to.
 */
public class DeviceSubscriptionDto {

    public String device;

    public List<SubscriptionDto> subscriptions;

    /**
     * Example: device "d" with subscriptions 5 "Weekly" and 7 "Monthly" gives device d: [5 Weekly,
     * 7 Monthly]. A null list gives empty brackets.
     */
    @Override
    public String toString() {
        StringBuilder titles = new StringBuilder();
        if (subscriptions != null) {
            for (SubscriptionDto subscription : subscriptions) {
                // The separator goes only between entries, never before the first one.
                if (titles.length() > 0) {
                    titles.append(", ");
                }
                titles.append(subscription.subscriptionId).append(' ').append(subscription.subscriptionTitle);
            }
        }
        return "device " + device + ": [" + titles + "]";
    }
}
