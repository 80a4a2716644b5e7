/*
 * Distinct catchable type whose error code is stored by the base class.
 */
package br.com.alvonia.pinpad;

public class PPCGSerPortException extends PPCGeneralException
{
    public PPCGSerPortException(long err)
    {
        super(err);
    }

}
