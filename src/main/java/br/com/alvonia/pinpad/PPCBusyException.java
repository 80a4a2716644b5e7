/*
 * Subtype of PPCGeneralException; it only passes its error code to the base.
 */
package br.com.alvonia.pinpad;

public class PPCBusyException extends PPCGeneralException
{
    public PPCBusyException(long err)
    {
        super(err);
    }
}
