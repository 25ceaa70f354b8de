package com.ee.jaldatix.core.dto.login;

/**
 * The fields of an account registration, put into the register URL by
 * CoreApiConstants.getRegisterURL (salutation is sent as "aanhef").
 */
public class RegisterDTO {

    public String storeKey;

    public String password;

    public String email;

    public String firstname;

    public String lastname;

    public String postcode;

    public String housenumber;

    public String salutation;

    public String birthdate;

    public String telephone;

    public String extra;
}
