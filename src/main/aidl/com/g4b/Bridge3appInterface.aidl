package com.g4b;

import com.g4b.ITaskCallback;

interface Bridge3appInterface {
    int basicsum(int a, int b);
    void SignFile(String json);
    void SignFile2(String json, String idCardNumber, String userName, String userMobile, String credibleOrgAcc, String signature, String timstamp);
    void dataSign(String json, String name, String idcNum, String mSecret, String timstamp);
    String getPhone();
    String getCertInfo();
    void registerCallback(ITaskCallback cb);
    void unregisterCallback(ITaskCallback cb);
}
