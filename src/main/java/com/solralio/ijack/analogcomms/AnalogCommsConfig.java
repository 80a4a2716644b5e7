/*
 * Holds the one persisted setting, iMOBS, the probed output buffer size in bytes with 0 meaning
 * unprobed, which Transceiver reads and writes as XML through Simple XML.
 */
package com.solralio.ijack.analogcomms;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class AnalogCommsConfig
{
    @Element(required = false)
    public int iMOBS;

    public AnalogCommsConfig()
    {
        iMOBS = 0;
    }

    public AnalogCommsConfig(int iMOBS)
    {
        this.iMOBS = iMOBS;
    }

    public AnalogCommsConfig(AnalogCommsConfig copy)
    {
        this(copy.iMOBS);
    }

    @Override
    public String toString()
    {
        return String.format("MOBS=%d", iMOBS);
    }
}
