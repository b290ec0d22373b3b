/*
 * Static slot holding the latest captured portrait, shared across activities in the process. It
 * has no locking, so it relies on callers running on the UI thread.
 */
package cn.zaltalor.sdk.wiiauth.senseid;

/**
 * SenseID 人像采集的结果: 采集页放入, 认证页在 requestCode 60 的结果里读取
 */
public class SenseIdStore {

    private static byte[] data;

    public static byte[] getData() {
        return data;
    }

    public static void setData(byte[] bytes) {
        data = bytes;
    }
}
