/*
 * Separately catchable type; it passes the error code to super.
 */
package br.com.alvonia.pinpad;

public class PPCProtocolMessagesException extends PPCGeneralException
{
    public PPCProtocolMessagesException(long err)
    {
        super(err);
    }
}
