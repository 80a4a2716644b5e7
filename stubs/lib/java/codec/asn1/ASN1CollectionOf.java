/*
 * Stand-in for the outside ASN.1 library (package codec.asn1), which no registry serves: only the
 * members its callers in this project use, written from those callers. DER is encoded and decoded
 * for real.
 */
package codec.asn1;

import java.util.Collection;

/**
 * A SEQUENCE OF or SET OF whose elements are all of one ASN1Type class.
 */
public interface ASN1CollectionOf extends ASN1Type, Collection {
    Class getElementType();
}
