/*
 * Base checked exception that holds a long error code, returned by getErrorCode; it sets no
 * message.
 */
package br.com.alvonia.pinpad;

public class PPCGeneralException extends Exception
{
    protected long ppcErrorCode;

    public PPCGeneralException(long err)
    {
	super();
	ppcErrorCode = err;
    }
    
    public long getErrorCode()
    {
		return ppcErrorCode;
    }
}
