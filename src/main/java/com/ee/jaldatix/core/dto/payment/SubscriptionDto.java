package com.ee.jaldatix.core.dto.payment;

import java.io.Serializable;
import java.util.List;

/**
 * One subscription or product of the store server. inAppKey is its Google Play SKU; isInUse tells
 * that the current user or device already has it. For a user (UserDetailDto.subscription),
 * subscriptionTitle holds the names of all the user's subscriptions, separated by ';'.
 */
public class SubscriptionDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public long subscriptionId;

    public String subscriptionTitle;

    public String description;

    public double price;

    public boolean isInUse;

    public String inAppKey;

    public List<Option> options;

    /**
     * One option of a subscription (for example a period); its id is sent with the subscribe call.
     */
    public static class Option implements Serializable {
        private static final long serialVersionUID = 1L;

        public long id;
    }
}
