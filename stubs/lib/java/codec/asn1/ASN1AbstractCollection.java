/*
 * Stand-in for the outside ASN.1 library (package codec.asn1), which no registry serves: only the
 * members its callers in this project use, written from those callers. DER is encoded and decoded
 * for real.
 */
package codec.asn1;

import java.util.ArrayList;

/**
 * Base of the constructed types: a list of ASN1Type elements. No constraints are checked.
 */
public abstract class ASN1AbstractCollection extends ArrayList implements ASN1Type {
    public ASN1AbstractCollection() {
        super();
    }

    /**
     * capacity only sizes the list; the tag comes from getTag.
     */
    public ASN1AbstractCollection(int capacity) {
        super(capacity);
    }

    public void checkConstraints() throws ASN1Exception {
    }
}
