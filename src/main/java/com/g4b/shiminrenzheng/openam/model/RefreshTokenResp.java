/*
 * Reuses AccessTokenResp's parsing and only swaps in its own instance, so callers can recognise a
 * refresh reply by its type.
 */
package com.g4b.shiminrenzheng.openam.model;

/**
 * Parsed reply of /access_token with grant_type=refresh_token: access_token, refresh_token and
 * expires_in (seconds, kept as a string).
 */
public class RefreshTokenResp extends AccessTokenResp {

    @Override
    AccessTokenResp newResp() {
        return new RefreshTokenResp();
    }
}
