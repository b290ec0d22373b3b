/*
 * Holds one value as either raw bytes or Base64 text and keeps only the form that was last set.
 * Each get converts to the other form again with NO_WRAP, which adds no line breaks, and the
 * result is not cached. Null and zero-length input are both stored as null, so isEmpty is true for
 * either.
 */
package com.g4b.shiminrenzheng.util;

public class B64String {
    private byte[] bytes;
    private String string;

    public B64String()  {
        bytes = null;
        string = null;
    }
    public B64String(byte[] ibyte) {
        bytes = ibyte;
        string = null;
        // A zero-length array is stored as null, so an empty array and no array behave the same in
        // getString and isEmpty.
        if( bytes != null )
            if( bytes.length == 0 ) bytes = null;
    }
    public B64String(String istr) {
        bytes = null;
        string = istr;
        if( string != null )
            if( string.length() == 0 ) string = null;
    }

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
        // Bytes are returned as stored; otherwise the text is decoded, so {1,2,3} set via
        // setString("AQID") comes back as {1,2,3}; invalid Base64 text makes android.util.Base64
        // throw IllegalArgumentException.
        return (bytes != null) ? bytes : (string == null) ? null : android.util.Base64.decode(string,android.util.Base64.NO_WRAP);
    }
    public String getString() {
        return (string != null) ? string : (bytes == null) ? null : android.util.Base64.encodeToString(bytes,android.util.Base64.NO_WRAP);
    }

    public boolean isEmpty() {
        return ((bytes==null) && (string==null));
    }

    /**
     * These static helpers return null for null or empty input instead of calling Base64.
     */
    static public byte[] s2b(String str) {
        return (str==null) ? null : (str.length()==0) ? null : android.util.Base64.decode(str,android.util.Base64.NO_WRAP);
        }
    static public String b2s(byte[] byes) {
        return (byes==null) ? null : (byes.length==0) ? null : android.util.Base64.encodeToString(byes,android.util.Base64.NO_WRAP);
    }
}
