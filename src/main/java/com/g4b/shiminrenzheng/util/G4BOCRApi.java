/*
 * Sends an ID-card photo for OCR. The JPEG bytes go in a POST as a multipart form field named
 * image, with file name idcard.jpg. The answer is delivered asynchronously to the caller's OkHttp
 * Callback.
 */
package com.g4b.shiminrenzheng.util;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class G4BOCRApi {
    private static String TAG = "G4BOCRApi";

    public static void uploadMultiFile(byte[] jpegImg,Callback callback) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),
                jpegImg);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", "idcard.jpg", fileBody)
                .build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10:8088/OCR/idcardpicocr")
                .post(requestBody)
                .build();

        // A new client is built on every call with a 20 s connect timeout and a 25 s write
        // timeout. The other timeouts keep OkHttp defaults.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = httpBuilder.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS).build();
        okHttpClient.newCall(request).enqueue(callback);
    }

}
