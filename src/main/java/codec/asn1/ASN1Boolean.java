package codec.asn1;

import java.io.IOException;

/**
 * ASN.1 BOOLEAN type.
 */
public class ASN1Boolean extends ASN1AbstractType
{
	private boolean value_;

	/**
	 * Creates a <code>TRUE</code> BOOLEAN.
	 */
	public ASN1Boolean()
	{
		// The no-argument form defaults to TRUE, not FALSE.
		value_ = true;
	}


	/**
	 * Creates a new BOOLEAN with the given value.
	 *
	 * @param v The value of this instance.
	 */
	public ASN1Boolean(boolean v)
	{ setTrue(v); }


	/**
	 * Decodes ASN.1 data directly into this instance.
	 */
	public void decode(Decoder input)
		throws ASN1Exception, IOException
	{ input.readBoolean(this); }


	/**
	 * Encodes this instance with the given encoder.
	 *
	 * @see #decode(Decoder)
	 */
	public void encode(Encoder output)
		throws ASN1Exception, IOException
	{ output.writeBoolean(this); }


	/**
	 * Always returns the BOOLEAN tag, regardless of constraints.
	 */
	public int getTag()
	{ return 1; }


	/**
	 * Returns a new Boolean each call, so compare results with equals, not ==.
	 */
	public Object getValue()
	{ return new Boolean(value_); }


	/**
	 * Checks whether this BOOLEAN instance is <code>TRUE</code>.
	 * 
	 * @return <code>true</code> if this BOOLEAN instance is not
	 * <code>FALSE</code>, <code>false</code> if this BOOLEAN
	 * instance is <code>FALSE</code>
	 * @see #setTrue(boolean)
	 */
	public boolean isTrue()
	{ return value_; }


	/**
	 * Sets whether this BOOLEAN instance is <code>true</code>.
	 * 
	 * @param v <code>true</code> if this BOOLEAN instance should be
	 * <code>TRUE</code>, <code>false</code> if this BOOLEAN
	 * instance should be <code>FALSE</code>
	 * @see #isTrue()
	 */
	public void setTrue(boolean v)
	{ value_ = v; }


	/**
	 * Produces "BOOLEAN true" or "BOOLEAN false".
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer("BOOLEAN");

		result.append(' ');
		result.append(value_);

		return result.toString();
	}

}
