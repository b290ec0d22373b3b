/*
 * Moves certificate data in Sp from keys built from the current unified user id to keys built from
 * Common.index. The Common methods turn a field name and an id into a preference key. Every value
 * is read before any is written. The index keys are then written, CaCSRUtil.updateStore runs, and
 * last the user-keyed certSn is cleared.
 */
package com.g4b.shiminrenzheng.util;

import android.content.Context;
import android.util.Log;

import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;

/**
 * 更新客户端工具类
 */
public class UpdateAppUtil {

    // 将按用户id保存的证书信息改存到Common.index下，再更新证书存储
    public static void moveCertInfoToIndex(Context context) {
        // readUnifyUserId is called again for each key. A field missing under the user id comes
        // back null, and Sp.putString with null removes the matching index key. So a missing
        // source field clears the old index value rather than keeping it.
        String  p12_Date= Sp.getString(Common.p12_Date(OpenamStorage.readUnifyUserId()));
        String  encX509Cert= Sp.getString(Common.encX509Cert(OpenamStorage.readUnifyUserId()));
        String certSn = Sp.getString(Common.certSn(OpenamStorage.readUnifyUserId()));
        String  signcert= Sp.getString(Common.signcert(OpenamStorage.readUnifyUserId()));
        String private_cert_sign = Sp.getString(Common.private_cert_sign(OpenamStorage.readUnifyUserId()));
        String Base64signcertx509 = Sp.getString(Common.Base64signcertx509(OpenamStorage.readUnifyUserId()));
        String SubjectDN = Sp.getString(Common.SubjectDN(OpenamStorage.readUnifyUserId()));
        String signcertSn = Sp.getString(Common.signcertSn(OpenamStorage.readUnifyUserId()));
        String userid = Sp.getString(Common.userid(OpenamStorage.readUnifyUserId()));
        String identCertNoHash = Sp.getString(Common.identCertNoHash(OpenamStorage.readUnifyUserId()));
        String identCertType = Sp.getString(Common.identCertType(OpenamStorage.readUnifyUserId()));
        String userName = Sp.getString(Common.userName(OpenamStorage.readUnifyUserId()));
        String certValidStart = Sp.getString(Common.certValidStart(OpenamStorage.readUnifyUserId()));
        String certValidEnd = Sp.getString(Common.certValidEnd(OpenamStorage.readUnifyUserId()));
        String identCertNo = Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId()));
        String isChangePin = Sp.getString(Common.isChangePin(OpenamStorage.readUnifyUserId()));


        Sp.putString(Common.p12_Date(Common.index), p12_Date);
        Sp.putString(Common.encX509Cert(Common.index), encX509Cert);
        Sp.putString(Common.certSn(Common.index), certSn);
        Sp.putString(Common.signcert(Common.index), signcert);
        Sp.putString(Common.private_cert_sign(Common.index), private_cert_sign);
        Sp.putString(Common.Base64signcertx509(Common.index), Base64signcertx509);
        Sp.putString(Common.SubjectDN(Common.index), SubjectDN);
        Sp.putString(Common.signcertSn(Common.index), signcertSn);
        Sp.putString(Common.userid(Common.index), userid);
        Sp.putString(Common.identCertNoHash(Common.index), identCertNoHash);
        Sp.putString(Common.identCertType(Common.index), identCertType);
        Sp.putString(Common.userName(Common.index), userName);
        Sp.putString(Common.certValidStart(Common.index), certValidStart);
        Sp.putString(Common.certValidEnd(Common.index), certValidEnd);
        // The value read under identCertNo is written under certIdcNum at the index. Later readers
        // must use certIdcNum, not identCertNo.
        Sp.putString(Common.certIdcNum(Common.index), identCertNo);
        Sp.putString(Common.isChangePin(Common.index), isChangePin);
        Log.d("SplashActivity", "重新保存好证书信息");
        // updateStore runs only after every index key has been written.
        CaCSRUtil ca = new CaCSRUtil();
        ca.updateStore(context);
        // Null removes the user-keyed certSn; the other user-keyed entries stay. Because this is
        // the last step, an exception from updateStore leaves certSn in place.
        Sp.putString(Common.certSn(OpenamStorage.readUnifyUserId()), null);
    }

}
