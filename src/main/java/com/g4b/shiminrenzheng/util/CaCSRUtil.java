/*
 * Creates RSA or SM2 key pairs, turns them into PKCS#10 certificate requests, and keeps the
 * private key with its certificate in a password-protected default-type KeyStore. That KeyStore is
 * saved as an app-private file whose name is the value Sp.getString returns for
 * Common.certIdcNum(Common.index). Shared fields tie the calls together: newKey fills pair for
 * genCSR, init creates the keyStore that install and saveStore use, and ifHaveStore opens the
 * stream in that ReadStore consumes and closes. changeKeyStorePin rewrites that file under a new
 * pin and re-protects the PKCS12 sign certificate kept under Common.signcert(Common.index).
 * Helpers also do single-block RSA string encryption, rebuild RSA keys from Base64 encodings and
 * parse Base64 X.509 certificates.
 */
package com.g4b.shiminrenzheng.util;

import android.content.Context;
import android.util.Log;

import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * CSR 创建工具类
 */

public class CaCSRUtil {
    //公钥私钥对
    public KeyPair pair;
    private Context mcontext=null;
    /**
     * Entry name used for the private key in every keystore this class writes or reads; install,
     * ReadStore and changeKeyStorePin all look the key up under this one name.
     */
    public String alias = "CertSign";   //别名
    /**
     * Set by saveStore to the password the keystore was last stored with.
     */
    String Pass = null;
    /**
     * Null until init or ReadStore assigns it, so install and saveStore need one of those to run
     * first.
     */
    KeyStore keyStore;
    //读取keys文件的输入流
    FileInputStream in = null;

    static {
        // Removing any provider already registered as "BC" before adding this one makes later
        // lookups by the name "BC" resolve to this BouncyCastleProvider, since addProvider does
        // nothing when a provider of that name is already installed.
        Security.removeProvider("BC");
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 初始化
     *
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws KeyStoreException
     */
    public void init() throws CertificateException,
            NoSuchAlgorithmException, IOException, KeyStoreException {
        // load(null) builds an empty store instead of reading a file, so anything installed
        // earlier in this object is discarded.
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);
    }

    /**
     * RSA或SM2密钥生成
     *
     * @param algo "RSA" 或 "SM2"
     * @return
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws IOException
     * @throws CertificateException
     */
    public KeyPair newKey(String algo) throws NoSuchAlgorithmException,
            KeyStoreException, IOException, CertificateException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // 重新注册BC提供者
        Security.removeProvider("BC");
        // Repeated on every call so the "BC" lookups below find this BouncyCastleProvider even if
        // another provider took the name after class loading.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator keyGen = null;
        // The algorithm must match "RSA" or "SM2" exactly, including case.
        if ("RSA".equals(algo)) {
            keyGen = KeyPairGenerator.getInstance("RSA", "BC");
            keyGen.initialize(1024);
        }
        if ("SM2".equals(algo)) {
            // SM2 keys are EC keys on the named curve sm2p256v1; genCSR(subject, "SM2") later
            // signs with them using SM3withSM2.
            keyGen = KeyPairGenerator.getInstance("EC", "BC");
            keyGen.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"));
        }
        // The pair is also kept in the pair field, which both genCSR overloads read.
        pair = keyGen.generateKeyPair();
        return pair;
    }

    /**
     * RSA密钥生成
     *
     * @return
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws IOException
     * @throws CertificateException
     */
    public KeyPair newKey() throws NoSuchAlgorithmException,
            KeyStoreException, IOException, CertificateException {
        // Unlike newKey(algo), this takes RSA from whichever installed provider is preferred
        // rather than asking for BC.
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(1024);
        pair = keyGen.generateKeyPair();
        return pair;
    }

    /**
     * 私钥证书绑定 to 证书链
     *
     * @param key
     * @param csa
     * @param Pin
     * @throws KeyStoreException
     */
    public void install(PrivateKey key, Certificate[] csa, String Pin)
            throws KeyStoreException {
        // An entry that already exists under alias is left as it is, so a second install into the
        // same store keeps the first key. ReadStore opens the entry with the store password, so
        // Pin should equal the pwd later given to saveStore.
        if (!keyStore.containsAlias(alias)) {
            keyStore.setKeyEntry(alias, key, Pin.toCharArray(), csa);
        }
    }

    /**
     * 存储到本地的KeyStore文件
     *
     * @param context
     * @throws IOException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public void saveStore(Context context,String pwd) throws IOException,
            CertificateException, NoSuchAlgorithmException, KeyStoreException {
        //新建文件输出流
        String keyStorePath = Sp.getString(Common.certIdcNum(Common.index));
        // The file name depends on Common.index, giving one keystore file per certificate slot;
        // the same pwd must be passed to ReadStore to read it back.
        FileOutputStream fos = context.openFileOutput(keyStorePath,
                Context.MODE_APPEND);
        //keyStore保存到输出流中并且关闭
        keyStore.store(fos, pwd.toCharArray());
        Pass = pwd;
        fos.close();
    }

    /**
     * 本地是否存在keyStore
     *
     * @param context
     * @return
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    // 用于校验本地是否存在keystore文件，存在时打开输入流
    public boolean ifHaveStore(Context context) throws CertificateException, NoSuchAlgorithmException, IOException {
        // Returns true only when a file name is recorded for the current index and that file
        // opens; the open stream stays in the in field for ReadStore.
        boolean canload = false;
        try {
            // With no recorded name nothing is opened and false is returned; a name whose file is
            // absent throws FileNotFoundException, which is caught below and also gives false.
            if (Sp.getString(Common.certIdcNum(Common.index)) != null) {
                //新建文件输入流
                in = context.openFileInput(Sp.getString(Common.certIdcNum(Common.index)));
                canload = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return canload;
    }

    /**
     * 重新保存keystore文件，将统一用户id对应文件的内容写入当前index对应的文件
     *
     * @param context
     */
    public void updateStore(Context context) {
        // Copies the file named by OpenamStorage.readUnifyUserId() into the current index's
        // keystore file. Errors are printed and swallowed, so callers cannot tell whether the copy
        // happened.
        try {
            // 新建文件输出流用于更新验证的idc证书文件
            FileOutputStream fileOutputSteam = context.openFileOutput(Sp.getString(Common.certIdcNum(Common.index)), Context.MODE_APPEND);
            // 新建文件输入流用于读取统一用户id对应的文件
            FileInputStream fileInputStream = context.openFileInput(OpenamStorage.readUnifyUserId());
            // available() sizes the buffer for the whole file and read is called once to fill it.
            byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            // 向更新的文件写入内容
            fileOutputSteam.write(bytes);
            fileOutputSteam.flush();
            fileOutputSteam.close();
            fileInputStream.close();
            Log.d(CaCSRUtil.class.getSimpleName(), "重新保存keystore文件");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 用于删除当前index对应的keystore文件
    public boolean deleteFileKeyStore(Context context){
        // True only if a file with that name existed and was removed.
        return context.deleteFile(Sp.getString(Common.certIdcNum(Common.index)));
    }

    /**
     * 从文输入流中读取证书
     */
    public Map<String, String> ReadStore(String pwd) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        // 实例化密钥库
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        //加载密钥库
        keyStore.load(in, pwd.toCharArray());
        //取出私钥
        PrivateKey key = (PrivateKey) keyStore.getKey(alias, pwd.toCharArray());
        //取出证书
        Certificate certificate = keyStore.getCertificate(alias);
        // Needs a prior ifHaveStore that returned true, since the store loads from in. The
        // keyStore field is replaced by the loaded store, and the private key is opened with the
        // same pwd as the store. The map holds "privatekey", the Base64.encode of the PKCS#8 key,
        // and "X509Cert", the Base64.encode of the DER certificate.
        Map<String, String> cert = new HashMap<>();
        //将私钥 和 证书 放入数组中，供调用
        cert.put("privatekey", Base64.encode(key.getEncoded()));
        cert.put("X509Cert", Base64.encode(certificate.getEncoded()));
        // Closing the stream means another ReadStore needs another ifHaveStore call to reopen the
        // file.
        in.close();
        return cert;
    }


    /**
     * 删除旧的keystore文件，新建一个keystore，并修改签名证书的密码
     *
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws UnrecoverableKeyException
     */
    public void changeKeyStorePin(Context mcontext,String oldPin, String newPin) throws KeyStoreException,
            CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException {
        // Works on a local store and leaves the keyStore field untouched; the current index's file
        // is read with oldPin as both the store and the entry password.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        FileInputStream oldStoreIn = mcontext.openFileInput(Sp.getString(Common.certIdcNum(Common.index)));

        // 关键：需要加载 密钥，以及 密钥的 密码，否则取出的是null;
        keyStore.load(oldStoreIn, oldPin.toCharArray());
        // Only the key and its first certificate are carried over, so any further chain
        // certificates are not copied.
        Key key = keyStore.getKey(alias, oldPin.toCharArray());
        Certificate certificate = keyStore.getCertificate(alias);
        //取出private key entry之后删除上一个keystore文件
        deleteFileKeyStore(mcontext);

        //用新密码新建keystore并保存
        KeyStore newKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) starts an empty store that will hold just the single alias entry, with
        // newPin as its entry password.
        newKeyStore.load(null, null);
        newKeyStore.setKeyEntry(alias, key, newPin.toCharArray(), new Certificate[]{certificate});
        // The old file was deleted just before, so append mode here writes into a new file that
        // holds only this store.
        FileOutputStream fos = mcontext.openFileOutput(Sp.getString(Common.certIdcNum(Common.index)), Context.MODE_APPEND);
        newKeyStore.store(fos, newPin.toCharArray());
        fos.close();

        //接下来是保存签名证书；
        //解码签名证书的密码是oldPin的MD5, 加密签名证书的密码是newPin的MD5
        //读取文件流，加载p12密钥库
        //解析签名证书

        String newPinMD5 = MD5Util.string2MD5(newPin);
        // Both digests come from MD5Util.string2MD5, and the sign certificate blob is read from
        // Common.signcert(Common.index) as Base64 text.
        String oldPinMD5 = MD5Util.string2MD5(oldPin);
        String signstr = Sp.getString(Common.signcert(Common.index));
        byte[] signbyte = org.bouncycastle.util.encoders.Base64.decode(signstr);
        ByteArrayInputStream bais = new ByteArrayInputStream(signbyte);
        //从文输入流s中读取p12证书
        KeyStore signkeyStore = KeyStore.getInstance("PKCS12", Security.getProvider("BC"));
        signkeyStore.load(bais, oldPinMD5.toCharArray());
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        //将密钥库保存
        signkeyStore.store(bs, newPinMD5.toCharArray());
        bs.close();
        byte[] p12Data = bs.toByteArray();
        String s = Base64.encode(p12Data);
        Sp.putString(Common.signcert(Common.index), s);
        // The value is read back before parsing, so the X.509 copy is built from what was actually
        // stored.
        s = Sp.getString(Common.signcert(Common.index));
        //解析签名证书的X509Ceritificate
        X509Certificate x509Certificate = P12DataUtil.getX509CertFromP12Data(s, newPinMD5).get(0);
        String base64Cer = null;
        try {
            base64Cer = Base64.encode(x509Certificate.getEncoded());
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        // If encoding failed above, base64Cer is still null and null is what gets stored here.
        Sp.putString(Common.Base64signcertx509(Common.index), base64Cer);

        //测试
        KeyStore checkStore = KeyStore.getInstance(KeyStore.getDefaultType());
        FileInputStream checkStoreIn = mcontext.openFileInput(Sp.getString(Common.certIdcNum(Common.index)));
        checkStore.load(checkStoreIn, newPin.toCharArray());
        Key checkKey = checkStore.getKey(alias, newPin.toCharArray());
        System.out.println(checkKey != null ? checkKey.getAlgorithm() : null);
        Log.d(CaCSRUtil.class.getSimpleName(), "读入新jks");
        checkStoreIn.close();
    }

    /**
     * RSA公钥加密string数据
     */
    public String encryptString(String data, PublicKey pubkey) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException, IOException {
        //使用之前需要保证pubkey存在
        //RSA密钥对的构造器
        Cipher inC = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        //RSA加密
        inC.init(Cipher.ENCRYPT_MODE, pubkey);
        //加密信息的输出流
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // CipherOutputStream
        CipherOutputStream cos = new CipherOutputStream(os, inC);
        //将数据加密成第一步中指定流的形式
        cos.write(data.getBytes("UTF-8"));
        // close() runs doFinal, which is when the RSA ciphertext is written to os. The input is
        // one RSA block, and PKCS#1 v1.5 allows at most the modulus length minus 11 bytes per
        // block, e.g. 117 UTF-8 bytes for a 1024-bit key.
        cos.close();
        return Base64.encode(os.toByteArray());
    }

    /**
     * RSA私钥解密string数据
     *
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     */
    public String decryptString(String enCrytData, PrivateKey priKey) throws
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IOException {
        // Uses the default provider rather than AndroidOpenSSL; PKCS#1 v1.5 ciphertext from either
        // provider decrypts the same way.
        Cipher outC = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        outC.init(Cipher.DECRYPT_MODE, priKey);
        // enCrytData must be the Base64 text that encryptString returns.
        CipherInputStream cipherIn = new CipherInputStream(new ByteArrayInputStream(Base64.decode(enCrytData)), outC);
        // Bytes are collected one by one because the plaintext length is only known when the
        // stream ends; they are then copied to an array and decoded as UTF-8.
        ArrayList<Byte> decrytlist = new ArrayList<Byte>();
        int b;
        while ((b = cipherIn.read()) != -1) {
            decrytlist.add((byte) b);
        }
        byte[] clear = new byte[decrytlist.size()];
        for (int i = 0; i < clear.length; i++) {
            clear[i] = decrytlist.get(i).byteValue();
        }
        return new String(clear, 0, clear.length, "UTF-8");
    }


    /**
     * 生成证书请求pkcs#10，为RSA方式
     *
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws SignatureException
     */
    public String genCSR(String subject) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        // Signs with SHA1withRSA, so pair must hold an RSA pair from newKey. subject is parsed as
        // an X.500 name such as "CN=name,O=org", and the result replaces subject with the Base64
        // of the DER request.
        try {
            //创建内容签名
            ContentSigner signGen = new JcaContentSignerBuilder("SHA1withRSA")
                    .setProvider("BC").build(pair.getPrivate());
            //证书请求建造者
            PKCS10CertificationRequestBuilder p10Builder = new JcaPKCS10CertificationRequestBuilder(
                    //把公钥和主题名称放入请求
                    new X500Name(subject), pair.getPublic());
            //建造证书请求
            PKCS10CertificationRequest p10 = p10Builder.build(signGen);
            //获取请求的 Asn1编码base64编码
            byte[] p10Arr = p10.getEncoded();
            subject = Base64.encode(p10Arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step throws, the exception is printed and the subject string comes back
        // unchanged, still the DN text and not a request.
        return subject;
    }

    /**
     * Like genCSR(subject), but type picks the signature, compared case-insensitively: "SM2" uses
     * SM3withSM2 and "RSA" uses SHA1withRSA, and it must match the kind of pair newKey produced.
     * With any other type signGen stays null; a failure again returns subject unchanged.
     */
    public String genCSR(String subject,String type) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        try {
            //创建内容签名
            ContentSigner signGen = null;
            if ("SM2".equalsIgnoreCase(type)) {
                signGen = new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(pair.getPrivate());
            } else if ("RSA".equalsIgnoreCase(type)) {
                signGen = new JcaContentSignerBuilder("SHA1withRSA").setProvider("BC").build(pair.getPrivate());
            }
            //证书请求建造者
            PKCS10CertificationRequestBuilder p10Builder = new JcaPKCS10CertificationRequestBuilder(
                    //把公钥和主题名称放入请求
                    new X500Name(subject), pair.getPublic());
            //建造证书请求
            PKCS10CertificationRequest p10 = p10Builder.build(signGen);
            //获取请求的 Asn1编码base64编码
            byte[] p10Arr = p10.getEncoded();
            subject = Base64.encode(p10Arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subject;
    }

    /**
     * Expects the bare Base64 of a PKCS#8 DER key, decoded with android.util.Base64, and always
     * builds an RSA key, so an SM2 key encoding does not parse here.
     */
    public PrivateKey getPrivateKey(String pemStrPri) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = android.util.Base64.decode(pemStrPri, android.util.Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePrivate(keySpec);
    }


    /**
     * Despite the parameter name, the input must be the Base64 of an X.509 SubjectPublicKeyInfo,
     * not of a whole certificate; getCertificate handles certificates.
     */
    public PublicKey getPublicKey(String base64Cer) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = android.util.Base64.decode(base64Cer, android.util.Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(keySpec);
    }

    /**
     * 从base64编码的X509的证书字符串解析证书
     *
     * @param x509CertificateString Base64证书字符串
     * @return
     */
    public static X509Certificate getCertificate(String x509CertificateString)
            throws CertificateException, IOException {
        // Static and free of instance state: the package's Base64.decode turns the text into DER
        // bytes for the standard X.509 CertificateFactory.
        byte[] certificateBinValue = Base64.decode(x509CertificateString);
        ByteArrayInputStream bis = new ByteArrayInputStream(certificateBinValue);
        X509Certificate x509Certificate = (X509Certificate) CertificateFactory
                .getInstance("X.509").generateCertificate(bis);
        bis.close();
        return x509Certificate;
    }
}
