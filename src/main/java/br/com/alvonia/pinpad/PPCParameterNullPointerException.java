/*
 * Distinct catchable type; its error code is kept by the base.
 */
package br.com.alvonia.pinpad;

public class PPCParameterNullPointerException extends PPCGeneralException
{
    public PPCParameterNullPointerException(long err)
    {
        super(err);
    }
}
