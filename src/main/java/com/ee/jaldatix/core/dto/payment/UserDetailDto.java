package com.ee.jaldatix.core.dto.payment;

import java.io.Serializable;

/**
 * Answer of Call=getloggedin: the logged-in user, kept in a file for offline use.
 */
public class UserDetailDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public int userId;

    public String email;

    public SubscriptionDto subscription;
}
