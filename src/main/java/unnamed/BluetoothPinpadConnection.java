/*
 * Drives a pinpad over a Bluetooth RFCOMM link using a framed ASCII command protocol, and exposes
 * it through the AbstractResponseHandler methods. handleResponse opens the socket. After that,
 * every command goes through sendCommand, which frames it, adds a CRC and resends until
 * acknowledged, and every reply comes back through readFrame, which checks the CRC and
 * acknowledges it. Most methods send one command and read its reply at once. requestCardRead,
 * sendAuthorization and startTransaction only send and record a start time, and readCard,
 * verifyPin and getPanData are then polled for the answer. readCard caches the PAN, track 2 and
 * expiry that verifyPin and startTransaction reuse, and requestCardRead sets the poll window that
 * readCard and verifyPin share.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

/**
 * Comunicação com o pinpad conectado via bluetooth
 */

public final class BluetoothPinpadConnection extends AbstractResponseHandler {
    /**
     * Methods return 0 on success, 31 on any local failure or unexpected frame, and otherwise the
     * pinpad's own code. GOC, GCR and GPN are sent asynchronously. Their answers are polled by
     * verifyPin, readCard and getPanData, which return 1 while nothing final has arrived and 12
     * once their window has passed.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
    /**
     * shortDateFormat and timeFormat stamp the GCR request with the local yyMMdd date and HHmmss
     * time; dateFormat is used only for the TLI table initialisation.
     */
    private final static SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());
    /**
     * Every RFCOMM socket, on the first connection and on reconnection alike, is created against
     * this service UUID.
     */
    private final static UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public String deviceAddress;
    public ConnectionListener listener;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set only after handleResponse finishes connecting; together with sessionOpen, which open
     * sets, it forms isReady.
     */
    private boolean connected;
    /**
     * Poll window for both readCard and verifyPin, assigned only by requestCardRead (60000 ms);
     * before requestCardRead has run it is 0, so those polls return 12.
     */
    private int timeoutMs;
    /**
     * Start times set by sendAuthorization, requestCardRead and startTransaction respectively;
     * each matching poll compares the elapsed time since its start with its window.
     */
    private long cardDataRequestTime;
    private long cardReadRequestTime;
    private long cardNumberRequestTime;
    /**
     * startTransaction sets it to 60000 ms and only getPanData reads it.
     */
    private int cardNumberTimeoutMs;
    private boolean sessionOpen;
    /**
     * Caches from the last successful GCR reply; verifyPin copies them into the card info, and
     * startTransaction sends cardNumber back to the pinpad.
     */
    private String expiryDate;
    private String lastTrackData;
    private String cardNumber;

    /**
     * Polls available() every 10 ms instead of blocking in read(), so the wait ends at the
     * deadline; returns the byte as 0-255, or -1 if nothing arrived by then.
     */
    private int readByte(int timeout) throws IOException {
        long endTime = System.currentTimeMillis() + timeout;

        while (System.currentTimeMillis() <= endTime) {
            if (inputStream.available() > 0) {
                return inputStream.read();
            }

            try {
                Thread.sleep(10);
            } catch (Exception ignored) {
            }
        }

        return -1;
    }

    /**
     * MSB-first CRC-16 with polynomial 0x1021 and a zero start value, each byte shifted into the
     * high half before its eight steps. Worked: the single byte 0x01 gives b = 0x0100, which
     * reaches bit 15 only after seven shifts, so just the last step XORs and the result is 0x1021.
     */
    private static int crc16(byte[] data, int start, int length) {
        int crc = 0x0000;
        int polynomial = 0x1021;

        for (int index = 0; index < length; index++) {
            int b = data[start + index] * 256;

            for (int i = 0; i < 8; i++) {
                if (((crc ^ b) & 0x8000) != 0) {
                    crc = (crc << 1) ^ polynomial;
                } else {
                    crc = (crc << 1);
                }

                b = b << 1;
            }
        }

        // Left shifts leave bits above 16 in crc; the mask keeps the low 16 for the comparison and
        // for the two transmitted bytes.
        return crc & 0xFFFF;
    }

    private String readResponse() throws IOException, TimeoutException {
        return readFrame(5000);
    }

    /**
     * A frame is byte 22, the ASCII body, byte 23, then CRC high and low bytes over the body plus
     * byte 23; bytes before the 22 are discarded. Throws TimeoutException when no start byte
     * comes, and IOException when the body or CRC is cut short or the CRC differs.
     */
    private String readFrame(int timeout) throws IOException, TimeoutException {
        long endTime = System.currentTimeMillis() + timeout;
        boolean frameStart = false;

        while (System.currentTimeMillis() <= endTime) {
            // Each read may itself wait the whole timeout, so the total wait can run past endTime
            // by up to one timeout.
            int received = readByte(timeout);

            if (received < 0)
                // nenhum dado foi encontrado
                continue;

            if (received == 22) {
                frameStart = true;
                break;
            }
        }

        if (!frameStart) {
            throw new TimeoutException("Read Timeout Exception");
        }

        ByteArrayOutputStream myOutStream = new ByteArrayOutputStream();

        if (!readUntilEndMarker(myOutStream)) {
            throw new IOException("Incomplete frame");
        }

        int crcHiByte = readByte(1000);

        if (crcHiByte < 0) {
            throw new IOException("Incomplete frame");
        }

        int crcLoByte = readByte(1000);

        if (crcLoByte < 0) {
            throw new IOException("Incomplete frame");
        }

        byte[] buffer = myOutStream.toByteArray();

        // buffer still ends with byte 23 here, matching sendCommand, whose CRC covers everything
        // after the start byte including the end marker.
        if (crc16(buffer, 0, buffer.length) != ((crcHiByte << 8) + crcLoByte)) {
            throw new IOException("CRC check fail");
        }

        // The ack is sent only after a good CRC; a bad frame is left unacknowledged.
        writeByte(6); //ack

        // Drops the trailing end marker. Callers then see the command name at 0-2, a three-digit
        // return code at 3-5 and, where present, a three-digit length at 6-8 with the data from 9.
        return new String(buffer, 0, buffer.length - 1);
    }

    private void writeByte(int b) throws IOException {
        outputStream.write(b);
    }

    /**
     * Each field is sent as a three-digit ASCII length followed by its bytes, so
     * sendCommand("OPN", "") sends 22, "OPN000", 23 and the two CRC bytes.
     */
    private void sendCommand(String command, String... fields) throws IOException {
        try {
            byte[] commandBytes = command.getBytes("ascii");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(22); //inicio do frame
            byteArrayOutputStream.write(commandBytes);

            for (String item : fields) {
                byte[] itemBytes = item.getBytes("ascii");
                byte[] lengthBytes = String.format(Locale.getDefault(), "%03d", itemBytes.length)
                        .getBytes("ascii");
                byteArrayOutputStream.write(lengthBytes);
                byteArrayOutputStream.write(itemBytes);
            }

            byteArrayOutputStream.write(23); //fim do frame

            byte[] containerBytes = byteArrayOutputStream.toByteArray();
            // Starts at index 1 so the start byte is left out of the CRC, as readFrame expects on
            // replies.
            int crc = crc16(containerBytes, 1, containerBytes.length - 1);
            byteArrayOutputStream.write((crc >> 8) & 0xFF); //byteHigh
            byteArrayOutputStream.write(crc & 0xFF); //byteLow

            //tenta enviar 3 vezes (sistema de retentativa)
            for (int attempt = 0; ; attempt++) {
                // The whole frame is resent up to three times, each time waiting up to 30 s for
                // byte 6; any other byte, or none, counts as a failed attempt.
                outputStream.write(byteArrayOutputStream.toByteArray());

                if (readByte(30000) == 6) { //ack
                    break;
                }

                if (attempt == 2) {
                    throw new IOException("Communication error");
                }
            }
        } catch (Exception e) {
            // Every failure, including running out of attempts and a write error, surfaces as this
            // same IOException, so callers cannot tell them apart.
            throw new IOException("Invalid command");
        }
    }

    /**
     * Writes each received byte, end marker included, into data; gives up five seconds after the
     * call starts and returns false, which readFrame reports as an incomplete frame.
     */
    private boolean readUntilEndMarker(ByteArrayOutputStream data) throws IOException {
        long endTime = System.currentTimeMillis() + 5000;

        while (System.currentTimeMillis() <= endTime) {
            int received = readByte(5000);

            if (received < 0)
                // nenhum dado foi encontrado
                continue;

            data.write(received);

            if (received == 23) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 1 so failure paths can pass it straight to report.
     */
    private int resetState() {
        connected = false;
        sessionOpen = false;
        return 1;
    }

    /**
     * A reply such as "OPN000" yields 0; a reply shorter than six characters makes substring
     * throw, which is why callers check the length first.
     */
    private static int parseReturnCode(String response) {
        return Integer.parseInt(response.substring(3, 6));
    }

    /**
     * Sends byte 24 through cancel first so any pending pinpad operation is dropped; without the
     * byte 4 reply the session is not opened and 31 comes back. A pinpad code of 14 is accepted
     * like 0 and also marks the session open.
     */
    @Override
    public final int open() {
        try {
            int rc = cancel();

            if (rc != 0) {
                return rc;
            }

            sendCommand("OPN", "");

            String response = readFrame(5000);

            if (!response.startsWith("OPN")) {
                return 31;
            }

            if (response.length() < 6) {
                return 31;
            }

            rc = parseReturnCode(response);

            if (rc != 0 && rc != 14) {
                return rc;
            }

            sessionOpen = true;
            return 0; //ok
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * Sends GPN and returns at once; getPanData collects the PIN block reply, and its 60 s window
     * starts here. The PAN sent is the cardNumber cached by readCard, so a GCR must have been
     * parsed first.
     */
    @Override
    public final int startTransaction(int entry, String order) {
        try {
            cardNumberRequestTime = System.currentTimeMillis();
            cardNumberTimeoutMs = 60000;

            String cardNumberIn = StringUtil.padRight(cardNumber, ' ', 19);

            StringBuilder data = new StringBuilder();
            data.append(entry); //entrada do cartao
            data.append("1400000000000000000000000000000000");
            // The length is that of the trimmed PAN, so a 16-digit PAN gives "16", followed by the
            // PAN padded to 19.
            data.append(String.format(Locale.getDefault(), "%02d", cardNumberIn.trim().length())); //tamanho do pan
            data.append(cardNumberIn); //pan
            data.append("1");
            data.append(String.format(Locale.getDefault(), "%02d", 4));
            data.append(String.format(Locale.getDefault(), "%02d", 12));
            data.append(StringUtil.padRight(order, ' ', 32));

            sendCommand("GPN", data.toString());

            //é assincrono! a resposta vem em getPanData

            return 0; //ok
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * Encrypts data in 8-character pieces with ENB, using the key text stored under BRS/DWK. Data
     * is padded with 'F' to a multiple of 8 and hex-encoded, so each piece is 16 hex characters:
     * 10 characters become 16, then 32 hex, then two ENB exchanges. Empty data sends nothing, adds
     * an empty string and returns 31.
     */
    @Override
    public final int encryptData(int ignore, String data, Vector<String> output) {
        try {
            String dwk = BaseTransaction.configStore.get("BRS", "DWK");
            int rest = data.length() % 8;

            if (rest != 0) {
                data = StringUtil.padRight(data, 'F', data.length() + 8 - rest);
            }

            String strData = StringUtil.toHex(data.getBytes());

            int rc = 31;
            String accum = "";
            int i = 0;

            while (i < strData.length()) {
                // The ENB field is "114", the key, then the next 16 hex characters.
                sendCommand("ENB", "114" + dwk + strData.substring(i, i + 16));

                String response = readResponse();

                if (!response.startsWith("ENB")) {
                    return 31;
                }

                if (response.length() < 6) {
                    return 31;
                }

                rc = parseReturnCode(response);

                if (rc != 0) {
                    return rc;
                }

                accum += response.substring(9);
                i += 16;
            }

            // The concatenated reply data from index 9 of each ENB goes in first, then a fixed
            // string of twenty zeros.
            output.add(accum);
            output.add("00000000000000000000");
            return rc;
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * Called repeatedly after sendAuthorization, each call waiting up to 100 ms for one frame:
     * none gives 1, and a window past timeoutMs gives 12. NTM notices drive the PIN callbacks and
     * return 1; a GOC frame ends the wait with the pinpad's code, filling cardInfo on 0; any other
     * frame gives 31.
     */
    @Override
    public final int verifyPin(CardReader.CardInfo cardInfo, CardReader.CardReadListener pinListener) {
        try {
            String response;

            try {
                // The start time comes from sendAuthorization, but timeoutMs is assigned only
                // in requestCardRead.
                if ((System.currentTimeMillis() - cardDataRequestTime) > timeoutMs) {
                    return 12;
                }

                response = readFrame(100);
            } catch (TimeoutException e) {
                return 1;
            }

            if (response.startsWith("NTM")) {
                int rc = parseReturnCode(response);

                if (rc != 0) {
                    return 1;
                }

                // The notice length is the three digits at 6-8 and the text starts at 9.
                String message = response.substring(9, Integer.parseInt(response.substring(6, 9)) + 9);

                // Each recognised notice, including the wait message that has no specific
                // callback, ends with onPinDone; an unrecognised one returns 1 without any
                // callback.
                if (message.equals("AGUARDE A SENHA")) {
                } else if (message.equals("SENHA INVALIDA")) {
                    pinListener.onPinError(false);
                } else if (message.equals("PROXIMO ERRO BLOQUEIA SENHA")) {
                    pinListener.onPinError(true);
                } else if (message.equals("SENHA BLOQUEADA")) {
                    pinListener.onPinBlocked();
                } else {
                    return 1;
                }

                pinListener.onPinDone();
                return 1;
            }

            if (response.startsWith("GOC")) {
                if (response.length() < 6) {
                    return 31;
                }

                int rc = parseReturnCode(response);

                if (rc == 0) {
                    //lê os campos
                    int p = 9;
                    // GOC layout: decision at 9, signature flag at 10, PIN flag at 14, then, when the
                    // flag is set, a 16-char PIN block at 15 and a 20-char KSN at 31.
                    cardInfo.emvDecision = Integer.parseInt(response.substring(p, p + 1));
                    p++;
                    cardInfo.pinRequired = (response.charAt(p) == '1');
                    p = 14;
                    cardInfo.hasPinData = response.charAt(p) == '1';
                    p++;

                    if (cardInfo.hasPinData) {
                        cardInfo.pinBlock = response.substring(p, p + 16);
                        p += 16;
                        cardInfo.keySerialNumber = response.substring(p, p + 20);
                    }

                    // EMV data starts at 54; the three digits at 51-53 are a byte count, doubled
                    // to get hex characters.
                    cardInfo.emvData = response.substring(54, 54 + Integer.parseInt(response.substring(51, 54)) * 2);
                    cardInfo.track2 = lastTrackData;
                    // The PAN starts out unmasked in maskedPan and is reduced below to its first
                    // six and last four digits with X between.
                    cardInfo.maskedPan = cardNumber;
                    cardInfo.pan = cardNumber;
                    cardInfo.track1 = "";
                    cardInfo.expiry = expiryDate;

                    //mascara o pan
                    if (cardInfo.maskedPan != null && cardInfo.maskedPan.length() > 6)
                        cardInfo.maskedPan = cardInfo.maskedPan.substring(0, 6) +
                                            StringUtil.padRight("", 'X', cardInfo.maskedPan.length() - 10) +
                                            cardInfo.maskedPan.substring(cardInfo.maskedPan.length() - 4, cardInfo.maskedPan.length());
                }

                return rc;
            }

            return 31;
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * Polled after requestCardRead with the same 100 ms wait and 1, 12 and 31 results as
     * verifyPin, measured from requestCardRead's start time. NTM notices store their trimmed text
     * in cardInfo.message and call onNotice. A GCR frame with code 0 is parsed into cardInfo and
     * refills the caches.
     */
    @Override
    public final int readCard(CardReader.CardInfo cardInfo, CardReader.CardReadCallback callback) {
        try {
            // These caches are cleared on every poll, not only for a new card. Once a GCR result
            // arrives, polling must stop, or the PAN, track data and expiry that verifyPin and
            // startTransaction reuse are lost.
            lastTrackData = null;
            cardNumber = null;
            expiryDate = null;

            String response;

            try {
                if ((System.currentTimeMillis() - cardReadRequestTime) > timeoutMs) {
                    return 12;
                }

                response = readFrame(100);
            } catch (TimeoutException e) {
                return 1;
            }

            if (response.startsWith("NTM")) {
                cardInfo.message = response.substring(9, Integer.parseInt(response.substring(6, 9)) + 9).trim();

                if (callback != null) {
                    callback.onNotice();
                }

                return 1;
            }

            if (response.startsWith("GCR")) {
                if (response.length() < 6) {
                    return 31;
                }

                int rc = parseReturnCode(response);

                if (rc == 0) {
                    //lê os campos
                    int p = 9;
                    // GCR layout: card type 9-10, one skipped char at 11, app type 12-13, submodality
                    // 14-15, application id 16-17, name length 18-19 and the name from 20.
                    cardInfo.cardType = Integer.parseInt(response.substring(p, p + 2));
                    p += 2;
                    cardInfo.cardStatus = 0;
                    p += 1;
                    cardInfo.appType = response.substring(p, p + 2);
                    p += 2;
                    p += 2; //subModalidade -- n2
                    cardInfo.aidCode = response.substring(p, p + 2);
                    p += 2;

                    if (!cardInfo.aidCode.equals("00")) {
                        // A non-"00" id is replaced by the value loadAid stored under the same
                        // suffix.
                        cardInfo.aidCode = BaseTransaction.configStore.get("BRS", "MOBIPINAID_" + cardInfo.aidCode);
                    }

                    // The name length is the two digits at 18-19 and the name begins at 20.
                    String nameOnCard = response.substring(p + 2, p + 2 + Integer.parseInt(response.substring(p, p + 2)));
                    p = 98;
                    // Track 2 starts at 98, with its length in the two digits at 96-97.
                    cardInfo.track2 = response.substring(p, p + Integer.parseInt(response.substring(p - 2, p)));
                    lastTrackData = cardInfo.track2;

                    // Worked: track2 "1234567890123456=2512101" gives maskedPan "1234567890123456"
                    // and expiry "2512", the four characters after '='.
                    int equalsPos = cardInfo.track2.indexOf("=");

                    if (equalsPos != -1) {
                        cardInfo.maskedPan = cardInfo.track2.substring(0, equalsPos);
                        cardNumber = cardInfo.maskedPan;

                        // For PANs beginning 53041, cardNumber is rebuilt from "0", the track
                        // characters from index 2 up to '=', and the character at index 36, while
                        // maskedPan keeps the text before '='.
                        if (cardNumber.startsWith("53041")) {
                            cardNumber = "0" + cardInfo.track2.substring(2, equalsPos) +
                                         cardInfo.track2.charAt(36);
                        }

                        cardInfo.expiry = cardInfo.track2.substring(equalsPos + 1, equalsPos + 5);
                    } else if (cardInfo.cardType == 0) {
                        return 31;
                    }

                    //passa o nome
                    int bpos = nameOnCard.indexOf("^");
                    // With no '^', indexOf gives -1, bpos becomes 0 and the second search also
                    // fails, leaving the name for the fallback further down.
                    bpos++;
                    int npos = nameOnCard.indexOf("^", bpos);

                    if (npos != -1) {
                        cardInfo.cardHolderName = nameOnCard.substring(bpos, npos);
                    }

                    p = 242;
                    // Two-digit length at 242-243; the PAN text from 244 is used only when track 2
                    // gave none.
                    int pcnSize = Integer.parseInt(response.substring(p, p + 2));
                    p += 2;

                    if (cardInfo.maskedPan == null) {
                        cardInfo.maskedPan = response.substring(p, p + pcnSize);
                        cardNumber = cardInfo.maskedPan;
                    }

                    // From 263: PAN sequence number 2 chars, label 16, service code 3, holder name
                    // 26, expiry 6.
                    p = 263;
                    cardInfo.sequenceNumber = response.substring(p, p + 2); p += 2;
                    cardInfo.message = response.substring(p, p + 16).trim(); p += 16;
                    cardInfo.serviceCode = response.substring(p, p + 3); p += 3;

                    if (cardInfo.serviceCode.equals("000")) {
                        // A "000" service code is replaced by the three track characters after the
                        // four expiry characters.
                        cardInfo.serviceCode = cardInfo.track2.substring(equalsPos + 5, equalsPos + 8);
                    }

                    if (cardInfo.cardHolderName == null) {
                        cardInfo.cardHolderName = response.substring(p, p + 26).trim();
                    }

                    p += 26;

                    // A missing or all-zero expiry such as "0000" is replaced by the six-char field
                    // from the response.
                    if (cardInfo.expiry == null || cardInfo.expiry.replaceAll("0", "").equals("")) {
                        // This field starts at 310, which is 263 + 2 + 16 + 3 + 26.
                        cardInfo.expiry = response.substring(p, p + 6).trim();
                    }

                    cardInfo.pan = cardNumber;
                    expiryDate = cardInfo.expiry;
                }

                //mascara o pan
                if (cardInfo.maskedPan != null && cardInfo.maskedPan.length() > 6) {
                    // Runs for any GCR reply, whatever rc is, on whatever maskedPan holds. Worked:
                    // "1234567890123456" keeps "123456", adds 16 - 10 = 6 'X' and then "3456",
                    // giving "123456XXXXXX3456".
                    cardInfo.maskedPan = cardInfo.maskedPan.substring(0, 6) +
                                          StringUtil.padRight("", 'X', cardInfo.maskedPan.length() - 10) +
                                          cardInfo.maskedPan.substring(cardInfo.maskedPan.length() - 4,
                                                                        cardInfo.maskedPan.length());
                }

                return rc;
            }

            return 31;
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * Polled after startTransaction with its own 60 s window; returns 1 until a frame arrives, and
     * any frame other than GPN, an NTM notice included, gives 31.
     */
    @Override
    public final int getPanData(CardReader.CardNumberInfo result) {
        try {
            String response;

            try {
                if ((System.currentTimeMillis() - cardNumberRequestTime) > cardNumberTimeoutMs) {
                    return 12;
                }

                response = readFrame(100);
            } catch (TimeoutException e) {
                return 1;
            }

            if (response.startsWith("GPN")) {
                if (response.length() < 6) {
                    return 31;
                }

                int rc = parseReturnCode(response);

                if (rc != 0) {
                    return rc;
                }

                response = response.substring(9);
                // The data holds a 16-char PIN block, and everything after it is the KSN.
                result.pinBlock = response.substring(0, 16);
                result.keySerialNumber = response.substring(16);

                return rc;
            }

            return 31;
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * Cancels first, ignoring the result, then sends CLO with message as its field. sessionOpen is
     * cleared on code 0 or on an exception, but stays set for a non-zero pinpad code.
     */
    @Override
    public final int close(String message) {
        try {
            cancel();
            sendCommand("CLO", message);

            String response = readFrame(5000);

            if (!response.startsWith("CLO")) {
                return 31;
            }

            if (response.length() < 6) {
                return 31;
            }

            int rc = parseReturnCode(response);

            if (rc == 0) {
                sessionOpen = false;
            }

            return rc;
        } catch (Exception e) {
            sessionOpen = false;
            return 31;
        }
    }

    /**
     * Sends GIN with dummy as the field and slices the data from index 9 into trimmed fields of
     * widths 20, 20, 20, 4, 16 and 20. batteryLevel is set to 100 rather than read from the reply.
     */
    @Override
    public final int getHolderInfo(String dummy, CardReader.AccountInfo result) {
        try {
            sendCommand("GIN", dummy);

            String response = readFrame(5000);

            if (!response.startsWith("GIN")) {
                return 31;
            }

            if (response.length() < 6) {
                return 31;
            }

            int rc = parseReturnCode(response);

            if (rc != 0) {
                return rc;
            }

            response = response.substring(9);
            result.manufacturer = response.substring(0, 20).trim();
            result.modelName = response.substring(20, 40).trim();
            result.firmwareVersion = response.substring(40, 60).trim();
            result.emvL2Version = response.substring(60, 64).trim();
            result.applicationVersion2 = response.substring(64, 80).trim();
            result.serialNumber = response.substring(80, 100).trim();
            result.batteryLevel = 100;
            return rc;
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * All data after index 9, untrimmed, becomes result.timestamp, and requestCardRead embeds that
     * text unchanged in its GCR.
     */
    @Override
    public final int getTerminalStatus(String dummy, CardReader.ConfigInfo result) {
        try {
            sendCommand("GTS", dummy);

            String response = readFrame(5000);

            if (!response.startsWith("GTS")) {
                return 31;
            }

            if (response.length() < 6) {
                return 31;
            }

            int rc = parseReturnCode(response);

            if (rc != 0) {
                return rc;
            }

            result.timestamp = response.substring(9);
            return rc;
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * Sends GOC and returns at once; verifyPin collects the reply and measures its window from the
     * start time set here. The three fields are the transaction data, the tag list prefixed by its
     * byte count, and the flags "000".
     */
    @Override
    public final int sendAuthorization(String amount, String otherAmount,
                                            byte installments, String ignore, String country, String currency) {
        try {
            cardDataRequestTime = System.currentTimeMillis();

            String emvTags = "848295579C9F109F1A9F269F279F369F379A9F025F2A5F249F349F159F335F289F359F459B9F125F349F4C9F0D9F0E9F0F";
            String tlvAnswers = "";
            String afterDataFlags = "000";

            // With 8E the list is 100 hex characters, so sumBfz is "050".
            emvTags += "8E";

            StringBuilder data = new StringBuilder();
            data.append(StringUtil.padLeft(amount, 12));
            data.append(StringUtil.padLeft(otherAmount, 12));
            data.append("0");
            data.append("0");
            data.append("0");
            // append(byte) writes the value in decimal without padding, so 3 adds "3" and 12 adds
            // "12", which changes the field length.
            data.append(installments);
            data.append("14");
            data.append("00000000000000000000000000000000");
            data.append("1");
            data.append(StringUtil.padLeft(country, 8));
            data.append(String.format(Locale.getDefault(), "%02d", 0));
            data.append(StringUtil.padLeft(currency, 8));
            data.append(String.format(Locale.getDefault(), "%02d", 0));
            data.append(tlvAnswers);
            data.append(afterDataFlags);

            // campos: dados da transação, lista de tags EMV pedidas (com tamanho) e flags finais
            String sumBfz = String.format(Locale.getDefault(), "%03d", emvTags.length() / 2);
            sendCommand("GOC", data.toString(), sumBfz + emvTags, afterDataFlags);

            //é assincrono! a resposta vem em verifyPin

            return 0; //ok
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * A synchronous FNC exchange. The first field holds two zero flags, responseCode, the issuer
     * script byte count as three digits, the script and then "000"; the second asks for the listed
     * tags, "009" for 18 hex characters. A reply timeout gives 12 here rather than 31.
     */
    @Override
    public final int finalizeTransaction(String responseCode, String issuerScript, CardReader.CardInfo outputInfo) {
        try {
            StringBuilder data = new StringBuilder();
            data.append("");
            data.append("0");
            data.append("0");
            data.append(responseCode);
            // Worked: a 20-hex-character script gives "010".
            data.append(String.format(Locale.getDefault(), "%03d", issuerScript.length() / 2));
            data.append(issuerScript);

            String emvTags = "959F379F279F269F10";
            String sumBfz = String.format(Locale.getDefault(), "%03d", emvTags.length() / 2);

            sendCommand("FNC", data.toString() + "000", sumBfz + emvTags);

            String response = readResponse();

            if (!response.startsWith("FNC")) {
                return 31;
            }

            if (response.length() < 6) {
                return 31;
            }

            int rc = parseReturnCode(response);

            if (rc == 0) {
                //lê os campos
                int p = 9;
                // FNC data: decision at 9, a three-digit byte count at 10-12, then EMV data from 13
                // as twice that many hex chars.
                outputInfo.emvDecision = Character.getNumericValue(response.charAt(p));
                p += 1;
                outputInfo.emvData = response.substring(p + 3, p + 3 + (Integer.parseInt(response.substring(p, p + 3)) * 2));
            }

            return rc;
        } catch (IOException e) {
            return 31;
        } catch (TimeoutException e) {
            return 12;
        }
    }

    /**
     * Starts the 60 s window shared by readCard and verifyPin, runs GTS synchronously, then sends
     * GCR and returns; readCard polls for the reply. Null or empty tags become "00".
     */
    @Override
    public final int requestCardRead(String tags, String messageIds, String stan) {
        try {
            cardReadRequestTime = System.currentTimeMillis();
            timeoutMs = 60000;

            if (tags == null || tags.equals("")) {
                tags = "00";
            }

            String stanData = StringUtil.padLeft(stan, 12);
            Date now = new Date();
            String date = shortDateFormat.format(now);
            String time = timeFormat.format(now);
            CardReader.ConfigInfo statusReq = new CardReader.ConfigInfo();
            // A synchronous GTS exchange runs first and its data is embedded in GCR. A non-zero
            // return code is passed back and no GCR is sent.
            int statusRc = getTerminalStatus(tags, statusReq);

            if (statusRc != 0) {
                return statusRc;
            }

            // Count of message ids, four characters each, as two digits: "00010002" gives "02".
            String messageHex = String.format(Locale.getDefault(), "%02d", messageIds.length() / 4);
            sendCommand("GCR", tags + "99" + stanData + date + time + statusReq.timestamp + messageHex + messageIds);

            //é assincrono! a resposta vem em readCard

            return 0; //ok
        } catch (Exception e) {
            return 31;
        }
    }

    /**
     * Closes the pinpad session only when isReady; close absorbs its own errors, so the socket
     * teardown below always runs.
     */
    @Override
    public final void disconnect() {
        if (isReady()) {
            close("");
        }

        // True when the API level is below 14, when socket is null, or when the socket reports
        // connected. With the null check below, the socket is closed on older API levels in every
        // case and otherwise only while connected.
        boolean socketClosed = (Build.VERSION.SDK_INT < 14 || socket == null) || socket.isConnected();

        if (socket != null && socketClosed) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }

        socket = null;
        device = null;
        resetState();
    }

    /**
     * Blocks the caller while it connects over RFCOMM to the device at address, then reports 0, or
     * 1 on failure, through report. On success the address is also stored under BRS/MACPINPAD.
     */
    @Override
    public final void handleResponse(String address, final ConnectionListener listener) {
        this.deviceAddress = address;
        this.listener = listener;

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);

        if (device != null) {
            try {
                boolean wasBonded = (device.getBondState() == BluetoothDevice.BOND_BONDED);

                socket = device.createRfcommSocketToServiceRecord(sppUuid);
                socket.connect();
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();

                // A device that was not bonded before this connect gets a 10 s pause, then the
                // socket is closed and a fresh device and socket are created and connected.
                if (!wasBonded) {
                    //espera 10 segundos e reconecta
                    Thread.sleep(10000);
                    socket.close();
                    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);

                    if (device == null) {
                        report(listener, resetState());
                        return;
                    }

                    socket = device.createRfcommSocketToServiceRecord(sppUuid);
                    socket.connect();
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                }

                // A further 2 s pause comes before connected is set and success is reported.
                Thread.sleep(2000);

                BaseTransaction.configStore.put("BRS", "MACPINPAD", deviceAddress);
                connected = true;
                report(listener, 0); //ok
                return;
            } catch (Exception ignored) {
            }

            // Any exception in the connect sequence lands here: the socket is closed if present
            // and cleared, and the final report carries 1 from resetState.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception ignored) {
            }

            socket = null;
        }

        report(listener, resetState());
    }

    @Override
    public final boolean isConnected() {
        return connected;
    }

    /**
     * A synchronous TLE with an empty field, returning the pinpad's code, or 31 on a wrong, short
     * or failed reply.
     */
    @Override
    public int getTableStatus() {
        try {
            sendCommand("TLE", "");
            String response = readFrame(5000);

            if (!response.startsWith("TLE")) {
                return 31;
            }

            if (response.length() < 6) {
                return 31;
            }

            return parseReturnCode(response);
        } catch (Exception e) {
        }

        return 31;
    }

    @Override
    public int initTables(String maxLimits) {
        try {
            // The TLI field is maxLimits, today's date as ddMMyyyy, then "00".
            sendCommand("TLI", maxLimits + dateFormat.format(new Date()) + "00");
            String response = readResponse();

            if (!response.startsWith("TLI")) {
                return 31;
            }

            if (response.length() < 6) {
                return 31;
            }

            return parseReturnCode(response);
        } catch (Exception e) {
        }

        return 31;
    }

    @Override
    public boolean isReady() {
        return connected && sessionOpen;
    }

    /**
     * Writes byte 24 with no framing or CRC and waits up to 1 s for byte 4; returns 0 only then,
     * otherwise 31. The session and connection flags are not checked.
     */
    @Override
    public int cancel() {
        try {
            writeByte(24);
            return readByte(1000) == 4 ? 0 : 31;
        } catch (IOException e) {
            return 31;
        }
    }

    /**
     * When the fourth character is '1', characters 6-7 name a slot and 8-9 give a byte count, and
     * that many bytes of hex from 10 are stored under MOBIPINAID_ plus the slot for readCard.
     * Worked: slot "01" with count "03" stores the six characters from index 10. The whole keyInfo
     * is then sent in TLR after "01".
     */
    @Override
    public int loadAid(String keyInfo) {
        try {
            if (keyInfo.charAt(3) == '1') {
                int dataLength = Integer.parseInt(keyInfo.substring(8, 10));
                BaseTransaction.configStore.put("BRS", "MOBIPINAID_" + keyInfo.substring(6, 8), keyInfo.substring(10, 10 + (dataLength * 2)));
            }

            sendCommand("TLR", "01" + keyInfo);
            String response = readResponse();

            if (!response.startsWith("TLR")) {
                return 31;
            }

            if (response.length() < 6) {
                return 31;
            }

            return parseReturnCode(response);
        } catch (Exception e) {
        }

        return 31;
    }

    /**
     * Sends RMC with message, or the default text when it is null, then loops reading frames with
     * 100 ms waits. NTM notices are skipped, and a timeout or a non-zero RMC code keeps it
     * waiting; another frame or an IO error gives 31. There is no overall deadline: it returns
     * only on code 0 or a failure.
     */
    @Override
    public int removeCard(String message) {
        try {
            sendCommand("RMC", message == null ? "RETIRE O CARTAO" : message);
        } catch (Exception e) {
            return 31;
        }

        while (true) {
            try {
                String response;

                do {
                    response = readFrame(100);
                } while (response.startsWith("NTM"));

                if (!response.startsWith("RMC")) {
                    return 31;
                }

                if (response.length() < 6) {
                    return 31;
                }

                int rc = parseReturnCode(response);

                if (rc == 0) {
                    return 0;
                }
            } catch (IOException e) {
                return 31;
            } catch (TimeoutException e) {
                // loop e tenta mais...
            }
        }
    }
}
