package com.velvatec.libportal.smds;

import com.velvatec.libportal.Connection;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds fragments in the header layout FragmentReassembler reads. All fragments of one message
 * share one 7-bit sequence, which then wraps from 127 to 0.
 */
class Fragmenter {

    private int sequence;
    private byte[] lengthBytes;
    private byte[] keepAliveHeader;

    public Fragmenter() {
        lengthBytes = new byte[2];
        sequence = 0;
        keepAliveHeader = createKeepAliveTemplate();
    }

    // Brief: Create or renew the Keep-Alive empty message.
    public final byte[] nextKeepAlive() {
        keepAliveHeader[2] = withSequence(keepAliveHeader[2]);
        advanceSequence();
        // Returns the same array each time and uses the same sequence counter as fragment.
        return keepAliveHeader;
    }

    // Brief: Split the encrypted SMDS message using MTU.
    //
    // Params:
    //  type - SMDS message type
    //  payload - encrypted SMDS message
    //  mtu - BLE MTU value
    //  channel - channel to encrypt data
    //
    // Returns:
    //  Fragmented or one fragment of SMDS message.
    //
    public final List<byte[]> fragment(int type, byte[] payload, int mtu, Connection.Channel channel) {
        // Example: MTU 23 gives 20-byte fragments with 17 payload bytes. A 40-byte payload becomes
        // two 20-byte fragments and a 9-byte last one.
        int size = mtu - 3;
        int fragmentLength = size - 3;

        // Encode the MBT message
        List<byte[]> fragments = new LinkedList<>();

        // Length of the payload part that fills whole
        // fragments of the aligned size.
        int length = payload.length - (payload.length % fragmentLength);

        // encodeLength returns a shared array, so its bytes must be copied before the next call
        // overwrites them.
        byte[] encodedLength = encodeLength(size);
        encodedLength[1] = withSequence(encodedLength[1]);
        int idx = 0;
        for(; idx < length; idx += fragmentLength) {
            byte[] fragment = new byte[size];
            fragment[0] = buildHeader(type, false, false,false);
            fragment[1] = encodedLength[0];
            fragment[2] = encodedLength[1];

            System.arraycopy(payload, idx, fragment, 3, fragmentLength);

            fragments.add(fragment);
        }

        // Last fragment
        //
        // If the rest of the payload doesn't fill a whole
        // fragment, put it into a smaller-sized fragment.
        int leftLength = payload.length - idx;
        // When the payload is an exact multiple, no short fragment is added and the last full
        // fragment gets the last flag below.
        if (leftLength > 0) {
            int lastSize = leftLength + 3;
            byte[] last = new byte[lastSize];
            last[0] = buildHeader(type, false, true, false);
            byte[] lastLength = encodeLength(lastSize);
            last[1] = lastLength[0];
            last[2] = withSequence(lastLength[1]);
            System.arraycopy(payload, idx, last, 3, leftLength);
            fragments.add(last);
        }

        // A single fragment is marked both first and last.
        if (fragments.size() == 1) {
            byte[] fragment = fragments.get(0);
            fragment[0] = buildHeader(type,true, true, false);
        } else {
            byte[] first = fragments.get(0);
            first[0] = buildHeader(type,true,false, false);
            byte[] last = fragments.get(fragments.size() - 1);
            last[0] = buildHeader(type, false, true, false);
        }

        advanceSequence();

        return fragments;
    }

    // Brief: Create a template for keep-alive messages with default fields.
    //
    // Returns:
    //  keep-alive message
    //
    private byte[] createKeepAliveTemplate() {
        byte[] fragment = new byte[4];
        fragment[0] = buildHeader(15, true, true, false);
        fragment[1] = 0x04;
        return fragment;
    }

    private final byte buildHeader(int type, boolean isFirst, boolean isLast, boolean hasSequence) {
        int header = type & 0x1f;

        header = isFirst ? header | 0x20 : header & ~0x20;
        header = isLast ? header | 0x40 : header & ~0x40;

        header = hasSequence ? header | 0x80 : header & ~0x80;

        return (byte)header;
    }

    private final byte[] encodeLength(int length) {
        lengthBytes[0] = (byte)(length & 0xFF);
        lengthBytes[1] = (byte)((((length >> 8) & 1)) << 7);

        return lengthBytes;
    }

    private byte withSequence(int header) {
        // Keeps bit 7 of the given byte and puts the sequence (0-127) in bits 0-6.
        return (byte)((header & 0x80) | sequence);
    }

    private void advanceSequence() {
        sequence = (sequence + 1) & 0x7f;
    }
}
