package com.g4b;

import com.g4b.ITaskQRCallback;

interface Bridge3appQRInterface {
    int basicsum(int a, int b);
    void SignData(String signText);
    void registerQRCallback(ITaskQRCallback cb);
    void unregisterQRCallback(ITaskQRCallback cb);
}
