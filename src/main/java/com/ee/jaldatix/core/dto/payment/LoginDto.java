package com.ee.jaldatix.core.dto.payment;

/**
 * Answer of the login, isloggedin, changePassword, restorePassword and subscribe calls. output is
 * the server's code as text ("1" is success; the login prompt also knows -1, 0, -2, -3), status
 * whether a subscribe call succeeded.
 */
public class LoginDto {

    public String output;

    public boolean status;
}
