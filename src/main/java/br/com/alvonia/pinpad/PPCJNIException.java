/*
 * Forwards its error code to PPCGeneralException and adds nothing else.
 */
package br.com.alvonia.pinpad;

public class PPCJNIException extends PPCGeneralException
{
    public PPCJNIException(long err)
    {
        super(err);
    }
}
