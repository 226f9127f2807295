/*
 * Decodes the manufacturer-specific data in a beacon advertisement into a map of numeric fields,
 * keyed by the constants at the end of the class. parseFrame chooses a layout from the frame
 * length. A 3-byte frame gets fixed defaults plus a bitmap and a BSSID. Any other length must
 * carry frame type 0 and version 0 at bytes 2 and 3. Multi-byte fields go through bytesToLong, and
 * the short-frame BSSID is first flipped by reverseBytes so that it reads big-endian.
 */
package com.velvatec.libportal.beacon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

public class ManufactureDataParser {

    /**
     * Swaps from both ends toward the middle in place, so the caller's array is changed and that
     * same array is returned; null passes through as null.
     */
    public static byte[] reverseBytes(byte[] ary) {
        byte tmp;
        if (ary != null) {
            for (int b=ary.length-1, a=0; b>a; b--, a++) {
                tmp = ary[b];
                ary[b] = ary[a];
                ary[a] = tmp;
            }
        }
        return ary;
    }

    public static Long bytesToLong(byte[] b)
    {
        // The buffer is zero-filled past the input and getLong reads eight bytes, so an input of
        // two or more bytes fits and the missing high bytes read as zero; for example {0x34, 0x12}
        // gives 0x1234.
        ByteBuffer buffer = ByteBuffer.allocate(b.length * 4);
        buffer.put(b);
        // The order is set before the read, so the first input byte becomes the least significant.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getLong(0);
    }

    public static Map<Integer, Long> parseFrame(byte[] frame) {

        if(frame == null || frame.length == 0)
            return null;

        // Insertion order is kept, so callers that iterate see the fields in the order they are
        // put below; an unsupported type or version leaves this map empty rather than null.
        Map<Integer, Long> mData = new LinkedHashMap<>();

        try
        {
            Timber.d("[ManufactureDataParser] data.length : " + frame.length);
            switch (frame.length) {
                // Short form: only a bitmap byte and a two-byte BSSID are present, the other
                // fields get fixed defaults, and -1 marks type and version as absent.
                case 0x03:

                    mData.put(MANUFACTURE_FRAME_TYPE, -1L);
                    mData.put(MANUFACTURE_VERSION, -1L);
                    mData.put(MANUFACTURE_PORTAL_CAPACITY, 1L);
                    mData.put(MANUFACTURE_PORTAL_MODE, 1L);
                    mData.put(MANUFACTURE_PORTAL_CAPACITY_TO_LOW, 0L);

                    // The byte is sign-extended, so 0x81 becomes -127, but its low bits are
                    // unchanged for callers that mask them.
                    mData.put(MANUFACTURE_BIT_MAP, (long) frame[0]);
                    // Reversed and then read little-endian, so {bitmap, 0x12, 0x34} gives a BSSID
                    // of 0x1234.
                    mData.put(MANUFACTURE_BSSID, bytesToLong(reverseBytes(Arrays.copyOfRange(frame, 1, 3))));
                    break;
                default:

                    // A frame of one or two bytes throws on this line, and a frame of exactly
                    // three bytes never reaches it.
                    byte frame_type = frame[2];
                    byte version = frame[3];

                    Timber.d("[ManufactureDataParser] FrameType : " + frame_type + ", Version : " + version);
                    if (frame_type == 0x00 && version == 0x00) {
                        mData.put(MANUFACTURE_FRAME_TYPE, (long) frame_type);
                        mData.put(MANUFACTURE_VERSION, (long) version);
                        mData.put(MANUFACTURE_PORTAL_MODE, bytesToLong(Arrays.copyOfRange(frame, 0x04, 0x06)));
                        mData.put(MANUFACTURE_PORTAL_CAPACITY, bytesToLong(Arrays.copyOfRange(frame, 0x06, 0x08)));
                        mData.put(MANUFACTURE_BSSID, bytesToLong(Arrays.copyOfRange(frame, 0x08, 0x0A)));
                        mData.put(MANUFACTURE_SSID, bytesToLong(Arrays.copyOfRange(frame, 0x08, 0x0E)));
                        mData.put(MANUFACTURE_PORTAL_CAPACITY_TO_LOW, bytesToLong(Arrays.copyOfRange(frame, 0x0E, 0x12)));
                        // Arrays.copyOfRange zero-pads when the end passes the frame but throws
                        // when the start does, so a frame of 18 to 21 bytes parses with
                        // zero-filled trailing bytes, while a frame of 4 to 17 bytes ends in the
                        // catch and returns null.
                        mData.put(MANUFACTURE_BIT_MAP, bytesToLong(Arrays.copyOfRange(frame, 0x12, 0x16)));

                    } else {
                        Timber.e("[ManufactureDataParser] frame/version is not support yet.");
                    }
                    break;
            }
        } catch (Exception e) {
            Timber.e("[ManufactureDataParser] parse fail, exception : " + e);
            // Partly filled entries are dropped, so callers get either a complete map, an empty
            // map or null.
            mData = null;
        }

        return mData;
    }

    /****************************************************************************
     * Manufacture data layout (frame type 0x00, version 0x00):                 *
     *          [2]        Frame Type                                           *
     *          [3]        Version                                              *
     *          [4..5]     Portal Mode                                          *
     *          [6..7]     Portal Capacity                                      *
     *          [8..9]     BSSID                                                *
     *          [8..13]    SSID                                                 *
     *          [14..17]   Portal Capacity To Low                               *
     *          [18..21]   Bitmap                                               *
     * Multi-byte fields are read little-endian.                                *
     ****************************************************************************/

    public static final int MANUFACTURE_FRAME_TYPE              = 0x01;
    public static final int MANUFACTURE_VERSION                 = 0x02;
    /**
     * These are keys for the result map; the BSSID and SSID keys are private, so outside this
     * class those entries can only be reached by iterating the map.
     */
    private static final int MANUFACTURE_BSSID                 = 0x0101;
    public static final int MANUFACTURE_PORTAL_MODE             = 0x04;
    public static final int MANUFACTURE_PORTAL_CAPACITY         = 0x03;
    private static final int MANUFACTURE_SSID                  = 0x0102;
    public static final int MANUFACTURE_BIT_MAP                 = 0x06;
    public static final int MANUFACTURE_PORTAL_CAPACITY_TO_LOW  = 0x05;
}
