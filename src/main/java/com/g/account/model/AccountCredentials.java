/*
 * Plain holder pairing an account id with a login key, printed together by toString.
 */
package com.g.account.model;

public class AccountCredentials {
    public String accountId;
    public String loginKey;

    @Override
    public String toString() {
        return "accountId:" + this.accountId + "loginKey:" + this.loginKey;
    }
}
