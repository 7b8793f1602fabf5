/*
 * Mutable holder for one integer status, initialised to -1 until something assigns it.
 */
package com.g.account.model;

/**
 * 登入状态
 */
public class LoginState {
    public int status = -1;
}
