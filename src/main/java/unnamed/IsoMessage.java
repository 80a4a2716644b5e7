package unnamed;

import android.util.Log;

import java.util.Arrays;

public final class IsoMessage
{
    private Field f[] = new Field[129];
    public String messageType;

    public IsoMessage()
    {
        // arrays de objetos são sempre preenchidos com null, por isso é necessário alocar os elementos manualmente.
        for (int n = 0; n < f.length; n++) f[n] = new Field();
    }

    // converte nibble em byte ascii
    private static byte toAscii(byte nibble)
    {
        return (byte)(nibble < 10 ? 0x30 + nibble : 0x41 - 10 + nibble);
    }

    // converte char ascii em nibble
    private static byte fromHex(byte ascii)
    {
        if (ascii <= 0x39)
        {
            return (byte)(ascii - 0x30);
        }
        else if (ascii >= 0x41 && ascii <= 0x46)
        {
            return (byte)(10 + (ascii - 0x41));
        }
        else if (ascii >= 0x61 && ascii <= 0x66)
        {
            return (byte)(10 + (ascii - 0x61));
        }
        return (byte)0xFF;
    }

    // received message as byte array
    // returns 0 if successful
    // returns 1 if bytes remain after the last field
    // returns 2 if the message is not complete yet
    // returns 3 if error found in bitmap or in a field length prefix
    public final int unpack(byte[] message, int length)
    {
        // ASCII é default
        boolean asciiBitmap = (f[1].lengthType != 4);
        int bytesPerField = (asciiBitmap ? 8*2 : 8);
        int b = 4;  // pula o mtype
        int bn = 0;
        int fn = 1;
        int maxBitmaps = (f.length - 1) / 64;
        if (length < b)
        {
            // não chegou o mtype completo
            return 2;
        }
        do
        {
            bn++;
            if (bn > maxBitmaps)
            {
                return 3;
            }
            if (length < b + (bn * bytesPerField))
            {
                // não chegou o bitmap completo ainda
                return 2;
            }
        }
        while (((asciiBitmap ? (fromHex(message[b + (bn-1) * bytesPerField])>>3) != 0 : (message[b + (bn-1) * bytesPerField]>>7) != 0)));
        messageType = new String(message, 0, 4);
        byte bitmap[] = new byte[8 * bn];
        if (asciiBitmap)
        {
            // bitmap ASCII
            for (int n = 0; n < bitmap.length; n++ )
            {
                byte byteUpperNibble = fromHex(message[b++]);
                byte byteLowerNibble = fromHex(message[b++]);
                if (byteUpperNibble < 0)
                {
                    return 3;
                }
                else if (byteLowerNibble < 0)
                {
                    return 3;
                }
                else
                {
                    bitmap[n] = (byte)((byteUpperNibble << 4) + byteLowerNibble);
                }
            }
        }
        else
        {
            // bitmap binário
            System.arraycopy(message, b, bitmap, 0, bitmap.length);
            b += bitmap.length;
        }

        // preencher campos de dados a partir do bitmap
        for (int n = 2; n <= 64*bn; n++)
        {
            int bitIndex = n - 1;
            int bitIndexByte = (bitIndex / 8);  // byte onde o endereço do bit pode ser encontrado
            int bitIndexBit =  (bitIndex % 8);   // bit do byte de bitmap dentro do byte >> 0=msb 7=lsb
            if ((bitmap[bitIndexByte] & (128>>bitIndexBit)) > 0)
            {
                fn = n;
                int fieldLength;
                if (f[fn].lengthDigits > 0)
                {
                    // campo com prefixo de tamanho
                    if (length < (b+0+f[n].lengthDigits))
                    {
                        // não chegou o campo de comprimento completo ainda
                        return 2;
                    }
                    byte cLen[] = new byte[f[fn].lengthDigits];
                    System.arraycopy(message, b, cLen, 0, f[fn].lengthDigits);
                    b += f[fn].lengthDigits;
                    fieldLength = parseLength(cLen);
                    if (fieldLength < 0)
                    {
                        return 3;
                    }
                }
                else
                {
                    // campo com tamanho fixo
                    fieldLength = f[fn].fixedLength;
                }
                if (length - b < fieldLength)
                {
                    // não chegou o campo de dados completo ainda
                    return 2;
                }
                byte data[] = new byte[fieldLength];
                System.arraycopy(message, b, data, 0, fieldLength);
                b += fieldLength;
                f[fn].value = new byte[data.length];
                System.arraycopy(data, 0, f[fn].value, 0, data.length);
            }
        }

        if (length > (b-0))
        {
            return 1;
        }

        return 0;
    }

    // converte prefixo de tamanho em decimal ASCII; retorna -1 se inválido
    private static int parseLength(byte[] digits)
    {
        int value = 0;
        for (byte d : digits)
        {
            if (d < 0x30 || d > 0x39 || value > (Integer.MAX_VALUE - 9) / 10)
            {
                return -1;
            }
            value = value * 10 + (d - 0x30);
        }
        return value;
    }

    // retorna campo como string ou vazio caso não existir
    public final String getField(int fieldIndex)
    {
        boolean fv = (f[fieldIndex].value != null);
        if (fv)
        {
            return (new String(f[fieldIndex].value));
        }
        else
        {
            return "";
        }
    }

    public final void dump()
    {
        Log.d("Vero", "MTI: "+messageType);
        for (int n = 1; n <= 128; n++)
        {
            String v = getField(n);
            if (v.length() > 0)
            {
                Log.d("Vero", n+": "+v);
            }
        }
    }

    public final void setField(int fieldIndex, String message)
    {
        f[fieldIndex].value = (message != null ? message.getBytes() : null);
    }

    public final void defineField(int field, String name, int lengthType, int lengthDigits, int maxLength)
    {
        f[field].lengthType = lengthType;
        f[field].label = name;
        f[field].lengthDigits = lengthDigits;
        f[field].fixedLength = maxLength;
    }

    // retorna campos da mensagem compactadas no formato byte
    public final byte[] pack()
    {
        // MTI + bitmap
        byte[] bitmap = new byte[16]; // maior bitmap possível: 128 bits
        Arrays.fill(bitmap, (byte)0);
        byte[] message;

        // calcular tamanho do bitmap e dos prefixos de tamanho
        int messageLength = 4;
        int bitmapsFound = 1;

        for (int n = 2; n < f.length; n++)
        {
            Field field = f[n];
            if ((field.value != null) && (field.value.length > 0))
            {
                // field of this message
                int b = (n - 1) / 64;
                if (b >= bitmapsFound)
                {
                    // update the number of bitmaps
                    bitmapsFound = b + 1;
                }
                if (field.lengthDigits > 0)
                {
                    messageLength += field.lengthDigits + field.value.length;
                }
                else
                {
                    messageLength += field.fixedLength;
                }
                // bit correspondent to each field on the bitmap
                int byteIndex = (n - 1) / 8;
                int bitIndex = (n - byteIndex * 8);
                bitmap[byteIndex] |= (256 >> bitIndex);
            }
        }

        // continuation bits
        for (int n = 1; n < bitmapsFound; n++)
        {
            bitmap[(n-1)*8] |= 0x80;
        }
        // alloc required space for bitmap
        messageLength += bitmapsFound * (f[1].lengthType == 4 ? 8 : 16);
        // allocate the whole message
        message = new byte[messageLength];

        Arrays.fill(message, (byte)' '); // 0x20=white space

        messageLength = 0;
        // copy MTI
        System.arraycopy(messageType.getBytes(), 0, message, messageLength, messageType.length() < 4 ? messageType.length() : 4);
        messageLength += 4;
        // copy bitmap
        if (f[1].lengthType == 4)
        {
            System.arraycopy(bitmap, 0, message, messageLength, bitmapsFound * 8);
            messageLength += bitmapsFound * 8;
        }
        else
        {
            for (int b = 0; b < bitmapsFound * 8; b++)
            {
                int i = ((int)bitmap[b]) & 255;
                message[messageLength++] = toAscii((byte)(i>>4));
                message[messageLength++] = toAscii((byte)(i&15));
            }
        }

        // copiar campos
        for (int n = 2; n < f.length; n++)
        {
            Field field = f[n];
            if ((field.value != null) && (field.value.length > 0))
            {
                if (field.lengthDigits > 0)
                {
                    String cLength = String.valueOf(field.value.length);
                    while (cLength.length() < field.lengthDigits)
                    {
                        cLength = "0" + cLength;
                    }
                    System.arraycopy(cLength.substring(0, field.lengthDigits).getBytes(), 0, message, messageLength, field.lengthDigits);
                    messageLength += field.lengthDigits;
                    System.arraycopy(field.value, 0, message, messageLength, field.value.length);
                    messageLength += field.value.length;
                }
                else
                {
                    System.arraycopy(field.value, 0, message, messageLength, (field.fixedLength < field.value.length ? field.fixedLength : field.value.length));
                    messageLength += field.fixedLength;
                }
            }
        }

        return message;
    }

    @Override
    public final String toString()
    {
        return new String(pack());
    }

    final class Field
    {
        public int fixedLength;
        public int lengthDigits;
        public int lengthType;
        public byte[] value;
        public String label;
    }
}
