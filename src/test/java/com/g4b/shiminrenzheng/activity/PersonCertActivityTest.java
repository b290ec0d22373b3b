/*
 * Drives the personal certificate screen under Robolectric against the stub server, covering four
 * flows: renewing a certificate close to expiry, deleting after the face check, the "delete" extra
 * that deletes and then applies again, and the "quit" path of the face screen. Each test logs a
 * user in and applies a sign certificate through helpers shared with CreatCert1Test, then opens
 * PersonCertActivity through open. It then follows the Intents the screen starts, building each
 * next activity by hand. Assertions compare screen text with values kept in Sp under Common.index
 * and with the server's live serials, so local and server state must agree after every step.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.util.FileService;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.g4b.shiminrenzheng.activity.CreatCert1Test.NAME;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.app;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.applyCert;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.assertNotLogged;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.click;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.keyStore;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.loginUser;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.printing;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.text;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonCertActivityTest {

    @Test
    public void showsCertificateOffersRenewalNearExpiryAndRenews() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        // The certificate is issued with only 20 valid days, which the assertions below expect to
        // show the renewal row with its button enabled.
        server.certValidDays = 20;
        try {
            applyCert(id, "abc12345", "sign");
        } finally {
            server.certValidDays = 365;
        }
        // The serial is read before renewal so that the check after renewal can show the server no
        // longer lists it as live.
        String oldSn = Sp.getString(Common.certSn(Common.index));

        // Any "delete" value other than the ones this screen acts on, here "personCertSign", opens
        // the plain display of the stored certificate.
        PersonCertActivity mine = open("personCertSign");
        assertEquals(Sp.getString(Common.signcertSn(Common.index)), text(mine, R.id.tv_id));
        assertEquals(id, text(mine, R.id.tv_userid));
        assertEquals(NAME, text(mine, R.id.tv_name));
        assertEquals(Sp.getString(Common.certValidStart(Common.index)), text(mine, R.id.tv_start_time));
        assertEquals(Sp.getString(Common.certValidEnd(Common.index)), text(mine, R.id.tv_stop_time));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.xuliehao).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_cer_changer).getVisibility());
        assertTrue(mine.findViewById(R.id.btn_cer_changer).isEnabled());

        // waitStarted returns the Intent the screen starts, which here must target CreatCert3 and
        // is then used to build that activity.
        mine.findViewById(R.id.btn_cer_changer).performClick();
        Intent renew = waitStarted(mine);
        assertEquals(CreatCert3.class.getName(), renew.getComponent().getClassName());
        StringBuilder printed = new StringBuilder();
        // Everything CreatCert3 prints while the block runs is collected into printed, so the
        // final check can confirm the user's id never reached the output.
        Intent shown = printing(printed, () -> {
            CreatCert3 cert3 = Robolectric.buildActivity(CreatCert3.class, renew).setup().get();
            // CreatCert3 asks for the new PIN in a dialog as soon as it is set up, and confirming
            // it performs the renewal that starts CreatCert2.
            Dialog pin = ShadowDialog.getLatestDialog();
            ((EditText) pin.findViewById(R.id.ed_text)).setText("new12345");
            click(pin, R.id.btnConfirm);
            return waitStarted(cert3);
        });
        assertEquals(CreatCert2.class.getName(), shown.getComponent().getClassName());
        // The serial is read only after the renewal, because the renewal overwrote the certSn
        // entry under Common.index.
        String newSn = Sp.getString(Common.certSn(Common.index));
        CreatCert2 cert2 = Robolectric.buildActivity(CreatCert2.class, shown).setup().get();
        assertEquals(newSn, text(cert2, R.id.tv_id));
        assertFalse(server.liveCertSerials(id).contains(oldSn));
        assertTrue(server.liveCertSerials(id).contains(newSn));
        // The key store saved for this user is checked against the PIN chosen during renewal, not
        // the abc12345 used when the certificate was first applied.
        keyStore(id, "new12345");
        // None of the four certificate screens may have logged the id, the name, the p12 date or
        // the private sign certificate.
        assertNotLogged(new String[]{"CreatCert1", "CreatCert2", "CreatCert3", "PersonCertActivity"}, id, NAME,
                Sp.getString(Common.p12_Date(Common.index)), Sp.getString(Common.private_cert_sign(Common.index)));
        assertFalse(printed.toString().contains(id));

        // Reopening the screen after renewal shows the new certificate, and with a full-length
        // validity the renewal button is disabled.
        PersonCertActivity renewed = open("back");
        assertEquals(Sp.getString(Common.signcertSn(Common.index)), text(renewed, R.id.tv_id));
        assertFalse(renewed.findViewById(R.id.btn_cer_changer).isEnabled());
    }

    @Test
    public void deleteAfterFaceGateRemovesItOnBothSides() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        applyCert(id, "abc12345", "sign");

        PersonCertActivity mine = open("personCertSign");
        mine.findViewById(R.id.btn_delete).performClick();
        Intent face = waitStarted(mine);
        assertEquals(faceActivity.class.getName(), face.getComponent().getClassName());
        // The face screen is told what to do through the "cert1" extra, and which user to check
        // through "cardNumber".
        assertEquals("deleteCert", face.getStringExtra("cert1"));
        assertEquals(id, face.getStringExtra("cardNumber"));
        // Returning result code 11 from the face screen is what leads to the confirmation dialog;
        // deletion only runs after its positive button is pressed.
        shadowOf(mine).receiveResult(face, 11, null);
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        // Deletion runs asynchronously, so the test polls until the activity finishes before
        // checking the toast and the cleared state.
        TestSupport.waitFor(mine::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertGone(server, id);

        // With nothing stored, the delete button only shows a toast asking the user to apply
        // first, and starts no face check.
        PersonCertActivity none = open("personCertSign");
        none.findViewById(R.id.btn_delete).performClick();
        assertEquals("请先申请证书！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteExtraDeletesThenAppliesAgain() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        applyCert(id, "abc12345", "sign");
        String oldSn = Sp.getString(Common.certSn(Common.index));

        // Opening with "delete" shows the confirmation dialog at once, without a face check, and
        // confirming revokes the old certificate and starts CreatCert1.
        PersonCertActivity mine = open("delete");
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        Intent apply = waitStarted(mine);
        assertEquals(CreatCert1.class.getName(), apply.getComponent().getClassName());
        assertFalse(server.liveCertSerials(id).contains(oldSn));
        CreatCert1 cert1 = Robolectric.buildActivity(CreatCert1.class, apply).setup().get();
        // CreatCert1 shows its own confirmation dialog, and pressing its positive button applies a
        // new certificate on the server.
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        waitStarted(cert1);
        assertTrue(server.liveCertSerials(id).contains(Sp.getString(Common.certSn(Common.index))));
        // No PIN is entered in this flow, so the key store is checked with the tail of the id from
        // index 12, for example the last six characters of an 18-character id.
        keyStore(id, id.substring(12));
    }

    @Test
    public void faceQuitSuspendsAndClearsTheLocalCertificate() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        applyCert(id, "abc12345", "sign");

        Intent intent = new Intent(app(), faceActivity.class).putExtra("cert1", "quit")
                .putExtra("cardNumber", id).putExtra("cardName", NAME);
        faceActivity face = Robolectric.buildActivity(faceActivity.class, intent).setup().get();
        face.findViewById(R.id.btnFaceVerify).performClick();
        // Pressing verify starts the SDK's real-person check; the test looks up its handle by the
        // Intent's requestCode and calls Success on it to stand for a passed check.
        Intent check = shadowOf(app()).getNextStartedActivity();
        ((RealManVerifyHandle) G4BUnifyCore.getHandle(check.getStringExtra("requestCode"))).Success("实人认证成功");
        Intent main = waitStarted(face);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertGone(server, id);
    }

    /**
     * The parameter is the value of the "delete" extra, which selects the mode the screen opens
     * in: "personCertSign", "back" or "delete" in these tests.
     */
    private static PersonCertActivity open(String delete) {
        Intent intent = new Intent(app(), PersonCertActivity.class).putExtra("delete", delete);
        return Robolectric.buildActivity(PersonCertActivity.class, intent).setup().get();
    }

    /**
     * Checks both sides: the server holds no live serial for the user, the Sp entries are removed
     * rather than emptied, the key store file named after the id is deleted, and certList.txt no
     * longer holds the "|id;," entry.
     */
    private static void assertGone(StubServer server, String id) throws Exception {
        assertTrue(server.liveCertSerials(id).isEmpty());
        assertNull(Sp.getString(Common.p12_Date(Common.index)));
        assertNull(Sp.getString(Common.certSn(Common.index)));
        assertFalse(app().getFileStreamPath(id).exists());
        assertFalse(new FileService(app()).read("certList.txt").contains("|" + id + ";,"));
    }
}
