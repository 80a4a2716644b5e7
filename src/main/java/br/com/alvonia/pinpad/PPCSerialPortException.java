/*
 * Adds no fields and forwards its long error code to the base.
 */
package br.com.alvonia.pinpad;

public class PPCSerialPortException extends PPCGeneralException
{
    public PPCSerialPortException(long err)
    {
        super(err);
    }
}
