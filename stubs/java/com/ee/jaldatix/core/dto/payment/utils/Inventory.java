// Stand-in for the Play in-app billing helper's inventory (Google Play's billing service is not
// available here). The stand-in owns no purchases, so an inventory holds nothing.
package com.ee.jaldatix.core.dto.payment.utils;

public class Inventory {
}
