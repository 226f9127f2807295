package com.velvatec.libportal.smds;

import timber.log.Timber;

/**
 * Each fragment has a 3-byte header. Byte 0 holds the type (bits 0-4), first (0x20), last (0x40)
 * and a flag (0x80). Byte 1 holds the low 8 bits of the total fragment length. Byte 2 holds length
 * bit 8 in bit 7 and a 7-bit sequence.
 */
class FragmentReassembler {

    private byte[] buffer;
    private boolean sequenceFlag;
    private int sequence;
    private int msgType;
    private int bufferedLength;

    public FragmentReassembler() {
        buffer = new byte[65536];
    }

    // Brief: Reassemble all the responses until full message is received.
    //
    // Params:
    //  fragment - a single BLE response, could be part of complete response
    //  length    - length of BLE response
    //
    // Returns:
    //  The reassembled response, which is an encrypted SMDS message,
    //  or null if the message is not complete yet or the fragment
    //  is invalid.
    //
    public byte[] reassemble(byte[] fragment, int length) {
        // State carries across calls, so one instance must see a message's fragments in order.
        if (fragment == null || fragment.length < 3)
            return null;

        int type = getType(fragment[0]);
        boolean first = isFirst(fragment[0]);
        boolean last = isLast(fragment[0]);
        boolean sequenceFlag = hasSequenceFlag(fragment[0]);
        int fragmentLength = getLength(fragment[1], fragment[2]);
        // Example: bytes 0x14 and 0x85 give length 0x114 = 276, a 273-byte body and sequence 5.
        int msgLength = fragmentLength - 3;
        int sequence = getSequence(fragment);
        byte[] completeMbt = null;

        // Check the validation of the response.
         if(length != fragmentLength || msgLength < 0 || fragmentLength > fragment.length) {
            Timber.e("Fail to validate headers.");
            return null;
        }

        // A first fragment discards any partial message. Its body is at most 508 bytes, so it
        // always fits in the buffer.
        if (first) {
            if (bufferedLength != 0) {
                Timber.e("First fragment is received before the last fragment.");
            }
            msgType = type;
            this.sequenceFlag = sequenceFlag;
            this.sequence = sequence;

            // A first fragment always starts a new message.
            System.arraycopy(fragment, 3, buffer, 0,  msgLength);
            bufferedLength = msgLength;
            if (last) {
                completeMbt = new byte[bufferedLength];
                System.arraycopy(buffer, 0, completeMbt, 0, bufferedLength);
                bufferedLength = 0;
            }
        } else {
            // Overflow drops the whole partial message.
            if (msgLength > buffer.length - bufferedLength) {
                Timber.e("Reassembled message exceeds buffer size.");
                bufferedLength = 0;
                return null;
            }
            System.arraycopy(fragment, 3, buffer, bufferedLength,  msgLength);
            bufferedLength += msgLength;

            // If receives last fragment, reassemble them.
            if (last) {
                completeMbt =  new byte[bufferedLength];
                System.arraycopy(buffer, 0, completeMbt, 0, bufferedLength);
                bufferedLength = 0;
            }
        }

        return completeMbt;
    }

    private int getType(int header) {
        return header & 0x1f;
    }

    private boolean isFirst(int header) {
        return (header & 0x20) == 32;
    }

    private boolean isLast(int header) {
        return (header & 0x40) == 64;
    }

    private boolean hasSequenceFlag(int header) {
        return (header & 0x80) == 128;
    }

    /**
     * Length is 9 bits, so a fragment is at most 511 bytes including its header.
     */
    private int getLength(int byte1, int byte2) {
        int topBit = byte2 & 0x80;
        topBit <<= 1; // Expand top-bit to its position

        return topBit | (byte1 & 0xFF);
    }

    private int getSequence(byte[] fragment) {
        int topByte = (int) fragment[2];
        return topByte & 0x7f;
    }
}
