// Stand-in for the Tencent Youtu OCR cloud helper (com.youtu.UploadHelper): the OCR cloud cannot
// be reached, so every upload fails with NetworkErrorException and jsonString stays null.
package com.youtu;

import android.accounts.NetworkErrorException;

import java.io.File;

public class UploadHelper {

    /** The OCR answer of the last upload. */
    public String jsonString;

    public void upload(String fileName, File file) throws NetworkErrorException {
        throw new NetworkErrorException("the OCR cloud is not reachable");
    }
}
