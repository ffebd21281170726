/*
 * Checks the galtavia frame against fixed hex strings, then requires PacketUtils to accept it,
 * read back its command and payload, and reject it once a byte changes. From these vectors the
 * last byte is the XOR of the command and payload bytes, with the header and length left out.
 * Robolectric supplies the Application that the SDK is started with.
 */
package com.galtavia.smartlocker.ble.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvara.framework.BelvaRaSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The galtavia packet framing: what CommandBuilder sends, PacketUtils reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketUtilsTest {

    @Before
    public void initSdk() {
        // The byte helpers log through the SDK, as in the app once GCApplication has started it.
        BelvaRaSDK.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unlockCommandIsFramedAndReadBack() {
        // 1500000000 is 0x59682F00, which appears little-endian as 00 2F 68 59 after the zero
        // byte.
        byte[] packet = CommandBuilder.buildAuthPacket("123456789012", 1500000000, "00112233445566778899AABB", 7);

        // 'g' 't', 24 payload bytes, command 0x82, api 7, code, 0, time little-endian, keys, XOR.
        assertEquals("677418820712345678901200002F685900112233445566778899AABB11", ByteUtils.bytesToHex(packet));
        assertTrue(PacketUtils.isValidPacket(packet));
        assertEquals((byte) 0x82, PacketUtils.getCommand(packet));
        assertEquals("0712345678901200002F685900112233445566778899AABB", ByteUtils.bytesToHex(PacketUtils.getPayload(packet)));
        // Byte 12 is the first time byte, and flipping one of its bits leaves the stored XOR
        // unmatched.
        packet[12] ^= 1;
        assertFalse(PacketUtils.isValidPacket(packet));
    }

    @Test
    public void shortKeysFillTheKeyFieldWithZeros() {
        // A 4-byte key fills the first four of the 12 key bytes, and the other eight stay zero.
        byte[] packet = CommandBuilder.buildAuthPacket("123456789012", 1500000000, "00112233", 7);

        assertEquals("0712345678901200002F6859001122330000000000000000", ByteUtils.bytesToHex(PacketUtils.getPayload(packet)));
        assertTrue(PacketUtils.isValidPacket(packet));
    }

    @Test
    public void emptyCommandAndLockReplyWithError() {
        byte[] query = CommandBuilder.buildStatusQuery();
        // With no payload the length is 0 and the XOR byte equals the command, 0x81.
        assertEquals("6774008181", ByteUtils.bytesToHex(query));
        assertTrue(PacketUtils.isValidPacket(query));
        assertEquals(0, PacketUtils.getPayload(query).length);

        // A one-byte lock reply with command 'F' counts as type F rather than type G.
        byte[] reply = {'g', 't', 1, 'F', -3, (byte) ('F' ^ -3)};
        assertTrue(PacketUtils.isValidPacket(reply));
        assertTrue(PacketUtils.isTypeF(reply));
        assertFalse(PacketUtils.isTypeG(reply));
        assertEquals("开锁数据错误", PacketUtils.getErrorMessage(PacketUtils.getCommand(reply), PacketUtils.getPayload(reply)));
    }
}
