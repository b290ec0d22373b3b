package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.fragment.FileSignListFragment;
import com.g4b.shiminrenzheng.fragment.FileUnSignListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignBoxActivityTest {

    @Test
    public void tabsSwapTheListsAndARowOpensItsFile() throws Exception {
        TestSupport.server();
        SignBoxActivity box = Robolectric.buildActivity(SignBoxActivity.class).setup().get();
        Fragment list = box.getSupportFragmentManager().findFragmentById(R.id.fragment_list);
        assertTrue(list instanceof FileUnSignListFragment);
        assertFalse(box.findViewById(R.id.btn_unsign).isEnabled());
        assertEquals(9, rows(list).getAdapter().getCount());

        box.findViewById(R.id.btn_sign).performClick();
        ShadowLooper.idleMainLooper();
        list = box.getSupportFragmentManager().findFragmentById(R.id.fragment_list);
        assertTrue(list instanceof FileSignListFragment);
        assertFalse(box.findViewById(R.id.btn_sign).isEnabled());
        assertTrue(box.findViewById(R.id.btn_unsign).isEnabled());
        ListView signed = rows(list);
        assertEquals(10, signed.getAdapter().getCount());
        signed.performItemClick(null, 2, 2);

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignFileActivity.SIGN, open.getStringExtra(SignFileActivity.SIGN_ACTIVITY));
        SignFileActivity file = Robolectric.buildActivity(SignFileActivity.class, open).setup().get();
        assertEquals(View.GONE, file.findViewById(R.id.btn_sign_file).getVisibility());
        file.findViewById(R.id.btn_download_file).performClick();
        assertEquals("点击下载", ShadowToast.getTextOfLatestToast());

        box.findViewById(R.id.btn_unsign).performClick();
        ShadowLooper.idleMainLooper();
        rows(box.getSupportFragmentManager().findFragmentById(R.id.fragment_list)).performItemClick(null, 0, 0);
        SignFileActivity unsigned = Robolectric.buildActivity(SignFileActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, unsigned.findViewById(R.id.btn_download_file).getVisibility());
        unsigned.findViewById(R.id.btn_sign_file).performClick();
        assertEquals("点击签署", ShadowToast.getTextOfLatestToast());
    }

    private static ListView rows(Fragment list) {
        return (ListView) list.getView().findViewById(R.id.sign_file_List_view);
    }
}
