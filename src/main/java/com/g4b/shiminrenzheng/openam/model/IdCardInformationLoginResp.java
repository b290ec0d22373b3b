/*
 * Changes only which instance the shared parser builds, so the reply's type identifies the ID-card
 * login.
 */
package com.g4b.shiminrenzheng.openam.model;

/**
 * Parsed reply of the ID-card login (/access_token): access_token and refresh_token.
 */
public class IdCardInformationLoginResp extends AccessTokenResp {

    @Override
    AccessTokenResp newResp() {
        return new IdCardInformationLoginResp();
    }
}
