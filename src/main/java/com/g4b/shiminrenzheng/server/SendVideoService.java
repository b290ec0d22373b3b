/*
 * Uploads a local file to a server in chunks over OkHttp. A bound client reaches the service
 * through its binder. fileBlock hashes the file with MD5 and asks the server through uploadPrepare
 * how to proceed. It then polls the static prepare result until the asynchronous callback fills
 * it. Depending on the reply it sends every chunk or only the chunks the server lists, each on its
 * own thread through the blocking uploadSave. The prepare result is static, so all instances share
 * it, and it is reset to null before each prepare request.
 */
package com.g4b.shiminrenzheng.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.concurrent.Semaphore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendVideoService extends Service {


    public SendVideoService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Each bind gets a new binder, and each one refers back to this service instance through
     * getService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new SendVideoServiceBinder();
    }
    public class  SendVideoServiceBinder extends Binder{
        public SendVideoService getService() {

            return SendVideoService.this;
        }

        /**
         * Only shows a toast and sends no request. Toast needs a thread with a Looper, so call
         * this from the main thread.
         */
        public void uploadPrepare() {

            Toast.makeText(SendVideoService.this, "连接到SendVideoService", Toast.LENGTH_SHORT).show();

        }
    }
    public void logConnected(){
        Log.d("SendVideoService","连接到SendVideoService");

    }

    /**
     * Holds the raw reply of the latest prepare request, or a fixed error text. Null means no
     * answer has arrived yet, and fileBlock polls for that.
     */
    public static  String uploadPrepareResult;
    /**
     * The setter and getter each hold one of these ten permits around the field access. acquire
     * can throw InterruptedException, which is why both declare Exception.
     */
    public static final Semaphore semaphore = new Semaphore(10);

    public static void setUploadPrepareResult(String strValue) throws Exception{
        semaphore.acquire();
        uploadPrepareResult = strValue;
        semaphore.release();
    }
    public static String getUploadPrepareResult() throws Exception {
        semaphore.acquire();
        String retv = uploadPrepareResult;
        semaphore.release();
        return  retv;

    }
    /**
     * Returns at once and sends nothing back to the caller. The answer arrives later in
     * uploadPrepareResult. The four arguments are concatenated into the GET query string.
     */
    public void uploadPrepare(String fileMd5, String fileName, String chunkAmt, String uploadType){

        Log.d("SendVideoService","连接到SendVideoService");
        final String urlString = ServerNetAPI.UPLOAD_PREPARE+"?fileMd5="+fileMd5+"&fileName="+fileName+"&chunkAmt="+chunkAmt+"&uploadType="+uploadType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = MainActivity.getSafeOkHttpClient();
                Request request = new Request.Builder()
                        .addHeader("Authorization","Bearer "+OpenamStorage.readAccssToken())
                        .url(urlString)
                        .get()
                        .build();
                // enqueue runs the callback on OkHttp's own dispatcher thread, not on the thread
                // started above.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        try {
                            // Storing a non-null text on failure is what lets the polling loop in
                            // fileBlock stop waiting.
                            setUploadPrepareResult("网络错误");
                            Log.d("SendVideoService",uploadPrepareResult);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        try {
                            // fileBlock later parses this body as JSON that has at least the
                            // fields status and msg.
                            setUploadPrepareResult(response.body().string());
                            Log.d("SendVideoService",uploadPrepareResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploadPrepareResult = "网络错误";
                        }

                    }
                });
            }
        }).start();

    }
    String uploadSaveResult;
    /**
     * Sends one chunk as a multipart form POST and blocks until the reply arrives. Android forbids
     * network calls on the main thread, so fileBlock calls this from a new thread for each chunk.
     */
    public String uploadSave(String fileName, String fileChunkAmt, String chunkCode, String fileMd5, byte[] data){
        /*
            fileChunkAmt,文件分块数量
            chunkCode,文件分块编码
         */
        Log.d("SendVideoService","chunkCode:"+chunkCode);
        OkHttpClient client = MainActivity.getSafeOkHttpClient();

        // The raw chunk bytes go in the form part named data, with the file name data and the type
        // application/octet-stream. The other parts are plain text fields.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data","data", fileBody)
                .addFormDataPart("fileName",fileName)
                .addFormDataPart("fileChunkAmt",fileChunkAmt)
                .addFormDataPart("chunkCode",chunkCode)
                .addFormDataPart("fileMd5",fileMd5)
                .build();

        Request request = new Request.Builder()
                .url(ServerNetAPI.UPLOAD_SAVE)
                .addHeader("Authorization","Bearer "+OpenamStorage.readAccssToken())
                .post(requestBody)
                .build();
        try {
            // execute is synchronous, unlike the enqueue used for the prepare request.
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.d("SendVideoService","上传回调："+result);
            response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
    return uploadSaveResult;

    }

    /**
     * bufLen is the chunk size in bytes. The file's MD5 and the chunk count computed here identify
     * the upload to the server, both in the prepare request and in every chunk.
     */
    public void fileBlock(int bufLen,String fileName,String filePath){
        try {
            int offset =0;
            File file = new File(filePath);
            String md5ByFile = getMd5ByFile(file);
            FileInputStream fileInputStream = new FileInputStream(file);
            // available() is used as the file size for every offset and length computed below.
            int available =  fileInputStream.available();
            Log.d("SendVideoService","available:"+available);
            // 当前文件流的大小
            long chunkCount = available/bufLen+1;
            // 文件分块的块数量
            Log.d("SendVideoService","md5ByFile"+md5ByFile);
            Log.d("SendVideoService","fileName"+fileName);
            // Chunk count example: available 2500 and bufLen 1000 give 2500/1000+1 = 3 chunks.
            Log.d("SendVideoService","String.valueOf(l)"+String.valueOf(chunkCount));
            // Clearing the shared result makes the loop below wait for this request's answer and
            // not reuse a previous one.
            uploadPrepareResult = null;
            uploadPrepare(md5ByFile,fileName,String.valueOf(chunkCount),"1");
           while (true){
               // Polls every 100 ms. An exception from the getter, such as an interrupt, restarts
               // the wait.
               try {
                   // 等待上传准备的结果
                   while (getUploadPrepareResult() ==null){
                      Thread.sleep(100);

                   }
               } catch (Exception e) {
                   e.printStackTrace();
                   continue;
               }
            try {
                // Status 0 means every chunk is sent. Status 3 means the reply carries a chunks
                // array of codes still missing. Any other status sends nothing and only closes the
                // stream.
                JSONObject jsonObject = new JSONObject(getUploadPrepareResult());
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                byte[] buffer = new byte[bufLen];

                if (status.equals("0")){
                    // Chunks are read one after another from the stream. With 2500 bytes and
                    // bufLen 1000, chunk 2 starts at offset 2000; 2500-2000 = 500 is at most 1000,
                    // so bufLen shrinks to 500 for the last read.
                    for (int i = 0; i<chunkCount;i++){
                        offset = i*bufLen;
                        if (available-offset <= bufLen) {
                            bufLen = available-offset;
                        }
                        Log.d("SendVideoService","offset:"+offset);
                        Log.d("SendVideoService","bufLen:"+bufLen);
                        byte[] bytes = new byte[bufLen];
                        fileInputStream.read(bytes, 0, bufLen);
                        Log.d("SendVideoService","bytes.length:"+bytes.length);
                        // The anonymous Runnable can only capture an effectively final variable,
                        // so the loop index is copied here.
                        int finalI = i;
                        // Each chunk gets its own thread and a byte array of its own. Threads are
                        // not joined, and no order between the uploads is enforced.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                uploadSave(fileName,String.valueOf(chunkCount),String.valueOf(finalI),md5ByFile,bytes);
                            }
                        }).start();
                    }
                }else if (status.equals("3")){ // 断点续传功能
                    // Each entry is compared as a string with the decimal codes 0 to chunkCount-1,
                    // the same codes sent as chunkCode.
                    JSONArray chunks = jsonObject.getJSONArray("chunks");
                    // 存储所有的未上传的文件块编码
                    String missingChunk;
                    for (int i = 0;i<chunks.length();i++){
                        missingChunk =chunks.getString(i);
                        for (int j = 0;j<chunkCount;j++){

                            if (missingChunk.equals(String.valueOf(j))){
                                // 如果未上传数据块的编码跟遍历到的编码相同，则上传。
                                offset = j*bufLen;
                                // Missing chunks need not be adjacent, so the channel is
                                // positioned at the chunk's offset before each read instead of
                                // reading on in sequence.
                                fileInputStream.getChannel().position(offset);
                                if (available-offset <= bufLen) {
                                    bufLen = available-offset;
                                }
                                Log.d("SendVideoService","offset:"+offset);
                                Log.d("SendVideoService","bufLen:"+bufLen);
                                byte[] bytes = new byte[bufLen];
                                fileInputStream.read(bytes, 0, bufLen);
                                Log.d("SendVideoService","bytes.length:"+bytes.length);
                                int finalJ = j;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadSave(fileName,String.valueOf(chunkCount),String.valueOf(finalJ),md5ByFile,bytes);
                                    }
                                }).start();
                           }
                        }
                    }
                }
                // The stream can close while uploads are still running because each thread holds
                // its own copy of the bytes.
                fileInputStream.close();
                // The outer loop runs its body only once. It repeats only when the polling step
                // above throws.
                return;
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
           }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("SendVideoService","连不上1");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SendVideoService","连不上2");
        }

    }

    /**
     * 获取文件的md5值
     */
    public static String getMd5ByFile(File file) {
        // Returns null when the file cannot be opened, mapped or hashed. Every failure is caught
        // here and never thrown.
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only so the digest reads it without copying it into a heap
            // buffer.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 makes the 16 digest bytes a non-negative number. %032x then pads with zeros
            // to 32 hex digits, so a digest starting with byte 0x0a prints as 0a and keeps its
            // leading zero.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

}
