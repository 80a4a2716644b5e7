/*
 * Subtype that passes its long error code unchanged to the base.
 */
package br.com.alvonia.pinpad;

public class PPCHandleException extends PPCGeneralException
{
    public PPCHandleException(long err)
    {
        super(err);
    }

}
