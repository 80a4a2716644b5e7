/*
 * Adds no behaviour; it forwards the error code to PPCGeneralException.
 */
package br.com.alvonia.pinpad;

public class PPCEMVException extends PPCGeneralException
{
    public PPCEMVException(long err)
    {
        super(err);
    }

}
