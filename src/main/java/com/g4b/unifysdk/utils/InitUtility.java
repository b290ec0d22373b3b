/*
 * Keeps the terminal ID and terminal key in static fields. Each construction overwrites them, and
 * they stay null until the first one.
 */
package com.g4b.unifysdk.utils;

/**
 * 保存 G4BUnifyCore.G4BPKI_init 传入的终端号与终端密钥，供终端认证接口使用
 */
public class InitUtility {

    public static String testterminalId;
    public static String testterminalKey;

    public InitUtility(String terminalId, String terminalKey) {
        testterminalId = terminalId;
        testterminalKey = terminalKey;
    }
}
