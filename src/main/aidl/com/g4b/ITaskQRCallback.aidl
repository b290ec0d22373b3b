package com.g4b;

interface ITaskQRCallback {
    void actionQRPerformed(String result);
}
