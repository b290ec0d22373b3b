package com.qq.youtu.youtuyundemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;
import com.megvii.livenesslib.LivenessActivity;
import com.quarevex.FaceVerifyFragment;
import com.quarevex.IdCardInformDialog;
import com.quarevex.IdCardVerify;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenzhengActivityTest {

    @Test
    public void hostsFaceStepThenIdCardStep() throws Exception {
        TestSupport.server();
        RenzhengActivity host = Robolectric.buildActivity(RenzhengActivity.class).setup().get();
        Fragment face = host.getSupportFragmentManager().findFragmentByTag("FaceVerifyFragment");
        assertTrue(face instanceof FaceVerifyFragment);
        TextView faceLicence = (TextView) face.getView().findViewById(R.id.loading_layout_WarrantyText);
        TestSupport.waitFor(() -> "联网授权失败！请检查网络或找服务商".equals(faceLicence.getText().toString()));
        assertEquals(View.GONE, face.getView().findViewById(R.id.btnFaceVerify).getVisibility());
        assertEquals(View.INVISIBLE, host.txtCommit.getVisibility());

        face.onActivityResult(100, Activity.RESULT_OK, liveness(R.string.verify_success));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment idCard = host.getSupportFragmentManager().findFragmentByTag("IdCardVerify");
        assertTrue(idCard instanceof IdCardVerify);
        assertEquals(View.VISIBLE, host.vIdCard.getVisibility());
        assertEquals(View.VISIBLE, host.txtCommit.getVisibility());
        TextView cardLicence = (TextView) idCard.getView().findViewById(R.id.loading_layout_WarrantyText);
        TestSupport.waitFor(() -> "联网授权失败，请点击按钮重新授权".equals(cardLicence.getText().toString()));

        idCard.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("idcardImg", png()));
        assertTrue(host.isContrary);
        assertFalse(host.isSuccess);

        IdCardInformDialog.newInstance("周八", "男", "110101199003077777").show(idCard.getFragmentManager(), "IdCardInformDialog");
        shadowOf(Looper.getMainLooper()).idle();
        IdCardInformDialog dialog = (IdCardInformDialog) host.getSupportFragmentManager().findFragmentByTag("IdCardInformDialog");
        assertEquals("周八", ((TextView) dialog.getView().findViewById(R.id.txtName)).getText().toString());
        dialog.getView().findViewById(R.id.btnFault).performClick();
        assertEquals("请重新拍摄身份证", ShadowToast.getTextOfLatestToast());
        assertEquals("周八", RenzhengActivity.name);
        assertEquals("110101199003077777", RenzhengActivity.idCardNumber);

        host.txtCommit.performClick();
        assertEquals("实名认证失败", RenzhengActivity.verifiedResult);
        assertTrue(host.isFinishing());
    }

    @Test
    public void failedLivenessShowsTheResultScreen() throws Exception {
        TestSupport.server();
        RenzhengActivity host = Robolectric.buildActivity(RenzhengActivity.class).setup().get();
        Fragment face = host.getSupportFragmentManager().findFragmentByTag("FaceVerifyFragment");
        Intent failed = liveness(R.string.verify_success + 1);
        face.onActivityResult(100, Activity.RESULT_OK, failed);
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(failed.getStringExtra("result"), shown.getStringExtra("result"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("IdCardVerify"));
    }

    private static Intent liveness(int resultcode) throws Exception {
        LivenessActivity.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        LivenessActivity.imageBestData = new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        LivenessActivity.delta = "delta";
        return new Intent().putExtra("result", new JSONObject().put("resultcode", resultcode).toString());
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
