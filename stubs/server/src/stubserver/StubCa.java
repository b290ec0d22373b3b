/*
 * Stand-in for the certificate authority behind the app's certificate service (part of the
 * in-memory stand-in server, see StubServer): a small CA made at start that really issues, for a
 * user, an encryption certificate for the key of the user's CSR and a signing key pair and
 * certificate, keeps their state and signs with the signing key. Written from the app's callers.
 */
package stubserver;

import com.google.gson.Gson;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

final class StubCa {

    /** Own instance, never registered: the app adds and removes the "BC" provider by name. */
    static final Provider BC = new BouncyCastleProvider();

    /** A user's certificate pair; the server keeps only the first half of the signing key. */
    static final class Cert {
        String idNo, name, uuid, hwId, pinMd5, encSn, signSn, slice, status = "live";
        X509Certificate enc, sign;
        byte[] keyHead;
        String encP12, signP12, encryptedSlice;   // the apply reply, not kept after it

        boolean live() {
            return "live".equals(status) && sign.getNotAfter().after(new Date());
        }
    }

    final Map<String, Cert> certs = new LinkedHashMap<>();   // by encryption-certificate serial
    private final SecureRandom rnd = new SecureRandom();
    private final KeyPair caKey;
    private final X500Name caName = new X500Name("CN=Stand-in CA,O=Stand-in");

    StubCa() throws Exception {
        caKey = rsa(2048);
    }

    static KeyPair rsa(int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(bits);
        return g.generateKeyPair();
    }

    /** Issues both certificates with subject CN=<ID number>, L=<Base64 JSON of the holder>, O=GZ. */
    Cert issue(String idNo, String name, String mobile, PublicKey userKey, String pinMd5, int days) throws Exception {
        Map<String, String> holder = new LinkedHashMap<>();
        holder.put("identityNum", idNo);
        holder.put("identityNumHash", StubServer.md5(idNo));
        holder.put("identityType", "1");
        holder.put("userName", name);
        holder.put("mobileNo", mobile);
        String ext = Base64.getEncoder().encodeToString(new Gson().toJson(holder).getBytes(StandardCharsets.UTF_8));
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, idNo).addRDN(BCStyle.L, ext).addRDN(BCStyle.O, "GZ").build();

        Cert c = new Cert();
        c.idNo = idNo;
        c.name = name;
        c.pinMd5 = pinMd5;
        c.enc = build(subject, userKey, days, KeyUsage.keyEncipherment | KeyUsage.dataEncipherment);
        KeyPair signKey = rsa(1024);
        c.sign = build(subject, signKey.getPublic(), days, KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
        c.encSn = sn(c.enc);
        c.signSn = sn(c.sign);
        // The signing key is split: the client gets the second half (the "slice"), encrypted with
        // its own key, and has to send it back for every signature.
        byte[] k = signKey.getPrivate().getEncoded();
        c.keyHead = Arrays.copyOf(k, k.length / 2);
        c.slice = Base64.getEncoder().encodeToString(Arrays.copyOfRange(k, k.length / 2, k.length));
        c.encryptedSlice = Base64.getEncoder().encodeToString(rsaEncrypt(c.slice.getBytes(StandardCharsets.UTF_8), (RSAPublicKey) userKey));
        c.encP12 = p12(c.enc, null, pinMd5);
        c.signP12 = p12(c.sign, signKey.getPrivate(), pinMd5);
        certs.put(c.encSn, c);
        return c;
    }

    private X509Certificate build(X500Name subject, PublicKey key, int days, int usage) throws Exception {
        Date from = new Date(System.currentTimeMillis() - 60000L);
        Date to = new Date(from.getTime() + days * 86400000L);
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(caName, new BigInteger(64, rnd).setBit(0), from, to, subject, key);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
        return new JcaX509CertificateConverter().setProvider(BC)
                .getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(caKey.getPrivate())));
    }

    /** Serial as the app writes it: upper-case hex of serial.toByteArray(). */
    static String sn(X509Certificate c) {
        StringBuilder s = new StringBuilder();
        for (byte b : c.getSerialNumber().toByteArray()) s.append(String.format("%02X", b & 0xff));
        return s.toString();
    }

    private static String p12(X509Certificate cert, PrivateKey key, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", BC);
        ks.load(null, null);
        if (key == null) ks.setCertificateEntry("cert", cert);
        else ks.setKeyEntry("cert", key, password.toCharArray(), new Certificate[]{cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, password.toCharArray());
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** RSA/ECB/PKCS1Padding in blocks, the way the app's CipherUtil decrypts (one block per key length). */
    static byte[] rsaEncrypt(byte[] data, RSAPublicKey key) throws Exception {
        int block = (key.getModulus().bitLength() + 7) / 8 - 11;
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) out.write(c.doFinal(data, i, Math.min(block, data.length - i)));
        return out.toByteArray();
    }

    static byte[] rsaDecrypt(byte[] data, PrivateKey key, int block) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) out.write(c.doFinal(data, i, Math.min(block, data.length - i)));
        return out.toByteArray();
    }

    Cert find(String encSn, String signSn) {
        for (Cert c : certs.values()) {
            if (c.encSn.equalsIgnoreCase(String.valueOf(encSn)) || c.signSn.equalsIgnoreCase(String.valueOf(signSn))) return c;
        }
        return null;
    }

    Cert bySlice(String slice) {
        for (Cert c : certs.values()) if (c.slice.equals(slice)) return c;
        return null;
    }

    /** Joins the kept half and the client's slice; null unless they make the certificate's key. */
    static PrivateKey signKey(Cert c, String slice) {
        try {
            byte[] tail = Base64.getDecoder().decode(slice);
            byte[] k = Arrays.copyOf(c.keyHead, c.keyHead.length + tail.length);
            System.arraycopy(tail, 0, k, c.keyHead.length, tail.length);
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(k));
            return key.getModulus().equals(((RSAPublicKey) c.sign.getPublicKey()).getModulus()) ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String sign(PrivateKey key, String alg, byte[] data) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initSign(key);
        s.update(data);
        return Base64.getEncoder().encodeToString(s.sign());
    }

    static boolean verify(PublicKey key, String alg, byte[] data, String sigB64) {
        byte[] sig = StubServer.b64(sigB64);
        if (sig == null) return false;
        try {
            Signature s = Signature.getInstance(alg);
            s.initVerify(key);
            s.update(data);
            return s.verify(sig);
        } catch (Exception e) {
            return false;
        }
    }

    /** The CA's own signature, used for the cert tokens of the real-person check. */
    String caSign(String text) throws Exception {
        return sign(caKey.getPrivate(), "SHA256withRSA", text.getBytes(StandardCharsets.UTF_8));
    }

    boolean caVerify(String text, String sigB64) {
        return verify(caKey.getPublic(), "SHA256withRSA", text.getBytes(StandardCharsets.UTF_8), sigB64);
    }
}
