package com.g4b;

interface ITaskCallback {
    void actionPerformed(String result);
}
