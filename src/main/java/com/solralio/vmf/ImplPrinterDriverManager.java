/*
 * Keeps printer drivers keyed by the fully qualified class name of each implementation, starting
 * with a BTPrinter, and returns null for a name that was never registered.
 */
package com.solralio.vmf;

import java.util.HashMap;

public class ImplPrinterDriverManager implements PrinterDriverManager {
    private HashMap<String, Printer> drivers = new HashMap<String, Printer>();

    public ImplPrinterDriverManager() {
        addPrinterDriver(new BTPrinter());
    }

    public void addPrinterDriver(Printer printer) {
        // A second driver of the same class replaces the first.
        drivers.put(printer.getClass().getName(), printer);
    }

    public Printer getPrinterByName(String name) {
        return drivers.get(name);
    }

    public String[] getRegisteredPrinterNames() {
        return drivers.keySet().toArray(new String[]{});
    }

    public Printer[] getRegisteredPrinters() {
        return drivers.values().toArray(new Printer[]{});
    }
}
