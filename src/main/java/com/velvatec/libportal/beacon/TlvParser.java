/*
 * Splits raw BLE scan data into type-to-value records. When a 0xF0 0xFF service entry is
 * advertised, it decodes the 0xFF manufacturer record through ManufactureDataParser into a one-bit
 * flag, a three-bit field and a display name. All of the work happens in the constructor, and the
 * getters only read its results, which stay 0 when no usable frame is found.
 */
package com.velvatec.libportal.beacon;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class TlvParser {

    private static final String UNKNOWN_NAME = null;
    private String name;

    private Map<Byte,byte[]> tlvs;
    private Map<Integer, Long> properties;
    private boolean lowBitSet;
    private int bitfield;

    public TlvParser(byte scanData[]) {

        tlvs = new LinkedHashMap<>();
        int index = 0;

        while (index < scanData.length - 2) {
  		
            // Each record is a length byte that counts the type byte plus the data. A zero length,
            // or a record running past the end, stops parsing, and a repeated type replaces the
            // earlier value. For example, {0x02, 0x01, 0x06} stores type 0x01 as {0x06} and moves
            // index to 3.
            int length = scanData[index] & 0xFF;
            if (length == 0 || index + length >= scanData.length) {
                break;
			}

            tlvs.put(scanData[index + 1], Arrays.copyOfRange(scanData, index + 2, index + length + 1));
            index += length + 1;
        }

        if (hasSignatureBytes()) {
            if (tlvs.containsKey((byte) 0xFF)) {
                properties = ManufactureDataParser.parseFrame(tlvs.get((byte) 0xFF));

                if (properties != null && properties.size() > 0) {
                    /**
                     *  low bit : flag
                     *  bit field: bits 1, 2, 3
                     */
                    long bitMap = properties.get(ManufactureDataParser.MANUFACTURE_BIT_MAP);
                    lowBitSet = (bitMap & 0x1) == 0x1;
                    // Bits 1 to 3 are kept in place, not shifted down, so bitmap 0x0B gives low
                    // bit 1 and bitfield 0x0A.
                    bitfield = (int)bitMap & 0xE;
                    if (tlvs.containsKey((byte) 0x09)) {
                        // The complete local name (type 0x09) is preferred over the shortened one
                        // (type 0x08).
                        name = new String(tlvs.get((byte) 0x09), Charset.forName("UTF-8"));
                    } else if (tlvs.containsKey((byte) 0x08)) {
                        name = new String(tlvs.get((byte) 0x08), Charset.forName("UTF-8"));
                    } else {
                        name = "(No Name)";
                    }
                }
            }
        } else {
            name = UNKNOWN_NAME;
        }
    }


    public int getBitfield() {
        return bitfield;
    }

    public int getLowBit() { return (lowBitSet ? 1 : 0); }

    // Looks for the byte pair 0xF0 0xFF in the advertised service list (type 0x03, else type 0x02).
    private boolean hasSignatureBytes() {
        if(tlvs.containsKey((byte)0x03))
        {
            byte[] uuids = tlvs.get((byte)0x03);
            // Steps two bytes at a time from offset zero, so the pair must start on an even
            // offset, and an odd trailing byte is never checked.
            for(int i = 0 ; i + 1 < uuids.length ; i+=2)
                if(uuids[i] == (byte)0xf0 && uuids[i + 1] == (byte)0xff)
                    return true;

        } else if(tlvs.containsKey((byte)0x02)) {

            byte[] uuids = tlvs.get((byte) 0x02);
            for (int i = 0; i + 1 < uuids.length; i += 2)
                if (uuids[i] == (byte) 0xf0 && uuids[i + 1] == (byte) 0xff)
                    return true;
        }

        return false;
    }
}
