package com.ee.jaldatix.core.views.sectionlist;

import com.ee.jaldatix.core.dto.payment.SubscriptionDto;

/**
 * A row of a section: one subscription or one-off product, and which of the two it is.
 */
public class SectionRowItem implements SectionItem {

	public final SubscriptionDto subscription;
	public final boolean isSubscription;

	public SectionRowItem(SubscriptionDto subscription, boolean isSubscription) {
		this.subscription = subscription;
		this.isSubscription = isSubscription;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
