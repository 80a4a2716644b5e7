/*
 * Reads DER-encoded values back out of a byte array, one element per call, in the order they were
 * written, so it pairs with the bytes produced by Encoder.
 */
package com.solralio.vmf;

import codec.asn1.ASN1Exception;
import codec.asn1.ASN1Integer;
import codec.asn1.ASN1OctetString;
import codec.asn1.DERDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class Decoder {
    private final String TAG = "Decoder";
    private DERDecoder decoder;

    public Decoder(byte data[]) {
        ByteArrayInputStream inputstream = new ByteArrayInputStream(data);
        decoder = new DERDecoder(inputstream);
    }

    public void close() {
        try {
            decoder.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public int getInt() throws ASN1Exception, IOException {
        // The cast assumes the next element is an INTEGER, and any other type throws
        // ClassCastException; intValue keeps only the low 32 bits of a larger value.
        ASN1Integer integer = (ASN1Integer) decoder.readType();
        return integer.getBigInteger().intValue();
    }

    public byte[] getOctetString() throws ASN1Exception, IOException {
        ASN1OctetString octet_string = (ASN1OctetString) decoder.readType();
        return octet_string.getByteArray();
    }
}
