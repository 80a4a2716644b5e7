/*
 * Read-only lookup of registered printer drivers by name.
 */
package com.solralio.vmf;

public interface PrinterDriverManager {
    Printer getPrinterByName(String name);

    String[] getRegisteredPrinterNames();

    Printer[] getRegisteredPrinters();
}
