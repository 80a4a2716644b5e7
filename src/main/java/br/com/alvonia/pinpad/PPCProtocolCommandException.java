/*
 * Subtype of PPCGeneralException that forwards the code it receives.
 */
package br.com.alvonia.pinpad;

public class PPCProtocolCommandException extends PPCGeneralException
{
    public PPCProtocolCommandException(long err)
    {
        super(err);
    }
}
