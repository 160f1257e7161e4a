/*
 * Encodes packets through EyesNetwork.sendToServer, takes each frame from the stub's toServer
 * queue, and decodes it on the server side with deliver. One test patches or oversizes fields and
 * expects reading to throw IllegalArgumentException. The other checks that writing an environment
 * signal clamps the score to 0..100, the category to 240 characters and the findings to six, and
 * writes nulls as empty values.
 */
package ru.gartazo.eyesmod.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.gartazo.eyesmod.Eyes;

public class PacketWireFormatTest {

    @BeforeClass
    public static void start() throws Exception {
        new Eyes().preInit(new FMLPreInitializationEvent(Side.SERVER, new File("target/absent.cfg")));
    }

    @Test
    public void readingRefusesOversizeFields() {
        ByteBuf signal = frameOf(new PacketClientEnvironmentSignal(1, 2L, "", "", null));
        // Seven is one more than the six findings that writing keeps, so reading must refuse it.
        signal.setByte(12, 7); // the findings count, after score, time and two empty strings
        assertRefused(signal);
        // A 129-byte MAC must be refused; HMAC-SHA256 tags are 32 bytes.
        assertRefused(frameOf(new PacketHeartbeatResponse(1, 2L, 3L, 4L, 5L, 6L, "f", new byte[129])));
        assertRefused(frameOf(new PacketScreenshotEvidence(1, 2L, 3, 4, "", new byte[0], new byte[129])));
        // One byte past the JPEG limit must be refused; a null MAC is accepted on writing.
        assertRefused(frameOf(new PacketScreenshotEvidence(1, 2L, 3, 4, "",
                new byte[PacketScreenshotEvidence.MAX_WIRE_BYTES + 1], null)));
        ByteBuf evidence = frameOf(new PacketScreenshotEvidence(1, 2L, 3, 4, "", new byte[0], null));
        // Offset 22 is 1 id byte + 4 requestId + 8 nonce + 4 width + 4 height + 1 VarInt zero for
        // the empty SHA; a negative length must be refused.
        evidence.setInt(22, -1); // the JPEG length, after id, nonce, width, height and an empty SHA
        assertRefused(evidence);
    }

    @Test
    public void writingClampsEnvironmentSignal() {
        // 241 characters, one past the 240-character cap.
        char[] longText = new char[241];
        Arrays.fill(longText, 'x');
        String[] findings = {"a", "b", "c", "d", "e", "f", "g", "h"};
        // Clamping happens when the frame is written, so the decoded packet shows the clamped
        // values.
        PacketClientEnvironmentSignal high = (PacketClientEnvironmentSignal) EyesNetwork.channel.deliver(Side.SERVER,
                frameOf(new PacketClientEnvironmentSignal(150, 42L, new String(longText), "p", findings)));
        assertEquals(100, high.score);
        assertEquals(42L, high.clientWallTimeMillis);
        assertEquals(new String(longText, 0, 240), high.category);
        assertEquals("p", high.primarySignal);
        // Only the first six of the eight findings survive.
        assertArrayEquals(Arrays.copyOf(findings, 6), high.findings);

        PacketClientEnvironmentSignal low = (PacketClientEnvironmentSignal) EyesNetwork.channel.deliver(Side.SERVER,
                frameOf(new PacketClientEnvironmentSignal(-5, 42L, null, null, null)));
        assertEquals(0, low.score);
        assertEquals("", low.category);
        assertEquals(0, low.findings.length);
    }

    private static ByteBuf frameOf(IMessage message) {
        EyesNetwork.sendToServer(message);
        return EyesNetwork.channel.toServer.poll();
    }

    private static void assertRefused(ByteBuf frame) {
        // deliver calls fromBytes before the handler, so a refused frame never reaches a handler.
        assertThrows(IllegalArgumentException.class, () -> EyesNetwork.channel.deliver(Side.SERVER, frame));
    }
}
