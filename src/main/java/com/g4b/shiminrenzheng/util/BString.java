/*
 * Holds a value as raw bytes or Base64 text, in the same way as B64String, and adds static
 * conversions that take an encoding name. For those conversions, a null or empty name or the
 * BASE64 marker selects Base64. Any other name is used as a Java charset. An unsupported charset
 * is swallowed, and null is returned just as for null or empty input.
 */
package com.g4b.shiminrenzheng.util;

public class BString {
    /**
     * Marker encoding name that makes the two-argument s2b and b2s use Base64 instead of a
     * charset.
     */
    public static final String BA64 = "BASE64";

    public BString()  {
        bytes = null;
        string = null;
    }
    public BString(byte[] ibyte) {
        bytes = ibyte;
        string = null;
        if( bytes != null )
            if( bytes.length == 0 ) bytes = null;
    }
    public BString(String istr) {
        bytes = null;
        string = istr;
        if( string != null )
            if( string.length() == 0 ) string = null;
    }

    /**
     * These fields are declared after the constructors, but Java initializes fields before any
     * constructor body runs, so the assignments above still apply.
     */
    private byte[] bytes;
    private String string;
    public void setBytes(byte[] ibyte) {
        bytes = ibyte;
        string = null;
        if( bytes != null )
            if( bytes.length == 0 ) bytes = null;
    }
    public void setString(String istr) {
        bytes = null;
        string = istr;
        if( string != null )
            if( string.length() == 0 ) string = null;
    }
    public byte[] getBytes() {
        return (bytes != null) ? bytes : (string == null) ? null : android.util.Base64.decode(string,android.util.Base64.NO_WRAP);
    }
    public String getString() {
        return (string != null) ? string : (bytes == null) ? null : android.util.Base64.encodeToString(bytes,android.util.Base64.NO_WRAP);
    }

    public boolean isEmpty() {
        return ((bytes==null) && (string==null));
    }

    static public byte[] s2b(String str) {
        return (str==null) ? null : (str.length()==0) ? null : android.util.Base64.decode(str,android.util.Base64.NO_WRAP);
        }
    /**
     * For example, s2b("AQID", null) decodes Base64 into {1,2,3}, while s2b("AQID", "UTF-8")
     * returns the four character bytes 'A','Q','I','D'.
     */
    static public byte[] s2b(String str,String enc) {
        byte[] bs=null;

        if(str != null )
            if( str.length() > 0 ) {
                // An UnsupportedEncodingException is caught with an empty handler, leaving bs
                // null, so callers cannot tell an unknown charset from empty input.
                if( ( enc == null ) || ( enc.length() == 0 ) || enc.equals(BA64) ) { bs = s2b(str); }
                else try { bs = str.getBytes(enc); } catch( java.io.UnsupportedEncodingException ex ) {}
            }

        return bs;
    }

    static public String b2s(byte[] byes) {
        return (byes==null) ? null : (byes.length==0) ? null : android.util.Base64.encodeToString(byes,android.util.Base64.NO_WRAP);
    }
    /**
     * Mirror of the two-argument s2b: Base64-encodes for a null, empty or BASE64 name, otherwise
     * decodes the bytes as text in the named charset.
     */
    static public String b2s(byte[] byes,String enc) {
        String s=null;

        if(byes != null )
            if( byes.length > 0 ) {
                // As in s2b, an unknown charset name leaves s null instead of throwing.
                if( ( enc == null ) || ( enc.length() == 0 ) || enc.equals(BA64) ) { s = b2s(byes); }
                else try { s = new String(byes,enc); } catch( java.io.UnsupportedEncodingException ex ) {}
            }

        return s;
    }
}
