/*
 * Supplies the server's base url; an empty value makes AdCore.init fail.
 */
package com.adcore;

/**
 * What the host gives AdCore.init: the address of the SDK's server.
 */
public interface InitConfig {

    String getServerUrl();
}
