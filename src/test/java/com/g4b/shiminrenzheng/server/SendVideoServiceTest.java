/*
 * Checks chunked video upload through SendVideoService.fileBlock against StubServer, both from
 * scratch and after some chunks were already stored with uploadSave. Each test logs a fresh
 * account in, writes seeded random bytes into the app's files directory and lets
 * RealManActivityTest.assertUploaded compare the server's copy with the file.
 */
package com.g4b.shiminrenzheng.server;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.TestAccounts;
import com.g4b.unifysdk.activity.RealManActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SendVideoServiceTest {

    /**
     * Chunk size in bytes: 50000 bytes split into 20480, 20480 and 9040, and 90000 bytes into five
     * chunks, the last one 8080.
     */
    private static final int CHUNK = 20480;

    @Test
    public void uploadsEveryChunkOfAFileWhoseMd5StartsWithZero() throws Exception {
        StubServer server = TestSupport.server();
        login(server);
        byte[] data = content(50000, true);
        File file = write("whole.h264", data);
        new SendVideoService().fileBlock(CHUNK, file.getName(), file.getPath());
        RealManActivityTest.assertUploaded(server, file);
    }

    @Test
    public void resumeSendsOnlyTheChunksTheServerLists() throws Exception {
        StubServer server = TestSupport.server();
        login(server);
        byte[] data = content(90000, false);
        File file = write("resume.h264", data);
        String md5 = md5(data);
        SendVideoService service = new SendVideoService();
        // "5" is the chunk count for 90000 bytes (four full chunks plus 8080), and "0" and "2"
        // match the byte ranges sent here, 0 to 20480 and 40960 to 61440.
        service.uploadSave(file.getName(), "5", "0", md5, Arrays.copyOfRange(data, 0, CHUNK));
        service.uploadSave(file.getName(), "5", "2", md5, Arrays.copyOfRange(data, 2 * CHUNK, 3 * CHUNK));
        service.fileBlock(CHUNK, file.getName(), file.getPath());
        RealManActivityTest.assertUploaded(server, file);
    }

    private static void login(StubServer server) throws Exception {
        TestAccounts.sdkLogin(TestAccounts.newUser(server, "abc12345"), "abc12345");
    }

    /** Random bytes; with zeroMd5, ones whose MD5 in hex begins with "0". */
    private static byte[] content(int size, boolean zeroMd5) throws Exception {
        // Seeding with the size gives the same bytes on every run; the loop redraws until the
        // MD5's first hex digit agrees with zeroMd5, about one try in sixteen when a leading zero
        // is wanted.
        Random random = new Random(size);
        byte[] data = new byte[size];
        do {
            random.nextBytes(data);
        } while (md5(data).startsWith("0") != zeroMd5);
        return data;
    }

    private static File write(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Masking with 0xff and padding to two digits keeps leading zeros, so byte 5 gives
            // "05", byte -1 gives "ff", and the result is always 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
