/*
 * Callback interface with one method for success and one for failure.
 */
package com.g4b.shiminrenzheng;

public interface gainHandler {

    public void gainSuccess();

    public void gainFaild();

}
