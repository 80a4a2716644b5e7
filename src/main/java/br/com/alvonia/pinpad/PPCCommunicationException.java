/*
 * Separately catchable subtype that keeps the numeric error code it is given.
 */
package br.com.alvonia.pinpad;

public class PPCCommunicationException extends PPCGeneralException
{
    public PPCCommunicationException(long err)
    {
        super(err);
    }

}
