/*
 * Builds a DER-encoded byte array in memory, where each encode call appends one element and
 * getEncodedData returns everything written so far. The encode methods log failures and return
 * false instead of throwing.
 */
package com.solralio.vmf;

import codec.asn1.ASN1Exception;
import codec.asn1.ASN1Integer;
import codec.asn1.ASN1OctetString;
import codec.asn1.DEREncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class Encoder {
    private final String TAG = "Encoder";
    private ByteArrayOutputStream output;
    private DEREncoder encoder;

    public Encoder() {
        // The DER encoder writes into this in-memory stream, so getEncodedData sees exactly the
        // bytes the encoder has emitted.
        output = new ByteArrayOutputStream();
        encoder = new DEREncoder(output);
    }

    public void close() {
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        try {
            encoder.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public byte[] getEncodedData() {
        return output.toByteArray();
    }

    public boolean encode(byte data) {
        try {
            // The byte goes straight to the stream's write, with no DER tag or length, unlike the
            // int and octet-string overloads.
            encoder.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    public boolean encode(int data) {
        try {
            ASN1Integer integer = new ASN1Integer(data);
            encoder.writeInteger(integer);
            return true;
        } catch (ASN1Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    public boolean encodeOctetString(byte data[]) {
        boolean status = false;
        try {
            ASN1OctetString octet = new ASN1OctetString(data);
            encoder.writeOctetString(octet);
            status = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return status;
    }
}
