/*
 * Fragmenter cuts one encoded message into fragments that each start with a header, and
 * FragmentReassembler joins the fragments back into the message. The tests check three things: the
 * first byte of each fragment by its position, the sequence number in byte 2 that moves on once
 * per message, and that the reassembler rejects a fragment whose stated length does not match.
 */
package com.velvatec.libportal.smds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;

public class FragmenterTest {

    private static final byte[] MESSAGE =
            "{\"jsonrpc\":\"2.0\",\"method\":\"manager.status\",\"id\":0}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void messageIsCutToTheMtuAndReassembled() {
        // The message is 50 bytes; with a size of 23 each fragment is at most 20 bytes, so it
        // takes three fragments.
        List<byte[]> fragments = new Fragmenter().fragment(3, MESSAGE, 23, null);
        assertEquals(3, fragments.size());
        assertEquals(20, fragments.get(0).length);
        assertEquals(0x23, fragments.get(0)[0]);
        assertEquals(0x03, fragments.get(1)[0]);
        // The first, middle and last fragments start with 0x23, 0x03 and 0x43; these differ only
        // in the bits 0x20 and 0x40.
        assertEquals(0x43, fragments.get(2)[0]);

        FragmentReassembler reassembler = new FragmentReassembler();
        byte[] message = null;
        for (byte[] fragment : fragments) {
            // Only the value returned for the final fragment is kept and compared.
            message = reassembler.reassemble(fragment, fragment.length);
        }
        assertArrayEquals(MESSAGE, message);
    }

    @Test
    public void fragmentsOfOneMessageShareASequenceThatAdvancesPerMessage() {
        Fragmenter fragmenter = new Fragmenter();
        List<byte[]> first = fragmenter.fragment(3, MESSAGE, 23, null);
        // The keep-alive uses sequence 1, in its third byte, between the two messages.
        byte[] keepAlive = fragmenter.nextKeepAlive();
        List<byte[]> second = fragmenter.fragment(3, MESSAGE, 512, null);
        for (byte[] fragment : first) {
            assertEquals(0, fragment[2] & 0x7f);
        }
        assertArrayEquals(new byte[]{0x6f, 4, 1, 0}, keepAlive);
        assertEquals(1, second.size());
        // 0x63 has both 0x20 and 0x40 set, because a lone fragment is both the first and the last.
        assertEquals(0x63, second.get(0)[0]);
        assertEquals(2, second.get(0)[2] & 0x7f);
    }

    @Test
    public void aFragmentWhoseLengthDisagreesIsRejectedAndANewFirstRestarts() {
        List<byte[]> fragments = new Fragmenter().fragment(3, MESSAGE, 23, null);
        FragmentReassembler reassembler = new FragmentReassembler();
        // Stating 19 bytes for a 20-byte fragment returns null.
        assertNull(reassembler.reassemble(fragments.get(0), 19));
        reassembler.reassemble(fragments.get(0), 20);
        // A second first fragment starts the message over, so the middle and last fragments still
        // complete it.
        reassembler.reassemble(fragments.get(0), 20);
        reassembler.reassemble(fragments.get(1), 20);
        byte[] last = fragments.get(2);
        assertArrayEquals(MESSAGE, reassembler.reassemble(last, last.length));
    }
}
