/*
 * Login callback delivering a raw HashMap result or a model Error.
 */
package com.g4b.unifysdk.unify.openamhandle;

import java.util.HashMap;

public interface LoginHandle {
    void Success(HashMap result);

    void Error(com.g4b.unifysdk.model.Error error);
}
