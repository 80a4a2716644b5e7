/*
 * Base for ASN.1 collections whose elements share one ASN1Type class. That class is checked and
 * stored at construction. Decoding hands the whole instance to the decoder's readCollectionOf and
 * then runs checkConstraints.
 */
package codec.asn1;

import java.io.IOException;

/**
 * Superclass for sequence-of and set-of, which are basically the same.
 */
public abstract class ASN1AbstractCollectionOf extends ASN1AbstractCollection
	implements ASN1CollectionOf
{
	// Instance data.
	private Class type_;


	public ASN1AbstractCollectionOf(int tag,Class type)
	{
		super(tag);

		if (type == null)
			throw new NullPointerException("Need a class!");
		// Accepts ASN1Type itself or any class that implements or extends it.
		if (!ASN1Type.class.isAssignableFrom(type))
			throw new IllegalArgumentException("Class is not an ASN1Type!");

		type_ = type;
	}


	public ASN1AbstractCollectionOf(Class type)
	{
		if (type == null)
			throw new NullPointerException("Need a class!");
		if (!ASN1Type.class.isAssignableFrom(type))
			throw new IllegalArgumentException("Class is not an ASN1Type!");

		type_ = type;
	}


	public abstract int getTag();


	// codec.asn1.ASN1CollectionOf
	public Class getElementType()
	{ return type_; }


	// codec.asn1.ASN1Type
	public void decode(Decoder input)
		throws ASN1Exception, IOException
	{
		input.readCollectionOf(this);
		// Runs only after every element has been read, so constraints see the complete collection.
		checkConstraints();
	}

}
