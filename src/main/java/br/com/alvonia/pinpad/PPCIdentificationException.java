/*
 * Only a distinct type; getErrorCode returns the code given here.
 */
package br.com.alvonia.pinpad;

public class PPCIdentificationException extends PPCGeneralException
{
    public PPCIdentificationException(long err)
    {
        super(err);
    }
}
