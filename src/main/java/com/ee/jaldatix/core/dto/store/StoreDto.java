package com.ee.jaldatix.core.dto.store;

import java.io.Serializable;

/**
 * One store of the Stores.ashx answer. storeKey selects the store's editions (Generate.ashx),
 * storeId makes its navigation tag ("magazine" + storeId).
 */
public class StoreDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public int storeId;

    public String storeTitle;

    public String storeKey;
}
