/*
 * Runs a client-side preInit, posts three START/END client tick pairs, then sends a heartbeat
 * challenge through the stub channel and decodes the reply that the client queued for the server.
 * The reply must echo sequence, nonce and server tick, report three ticks and carry the class
 * fingerprint. Its MAC must equal heartbeatMac recomputed over the reply's own fields, and must
 * differ once clientTick is changed.
 */
package ru.gartazo.eyesmod.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.util.Arrays;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

import ru.gartazo.eyesmod.Eyes;
import ru.gartazo.eyesmod.network.EyesNetwork;
import ru.gartazo.eyesmod.network.PacketHeartbeatChallenge;
import ru.gartazo.eyesmod.network.PacketHeartbeatResponse;
import ru.gartazo.eyesmod.util.CryptoUtil;

public class ClientHeartbeatServiceTest {

    @Test
    public void challengeIsAnsweredWithSignedResponseCountingEndTicks() throws Exception {
        // The client branch registers ClientHeartbeatService on the event bus; the absent file
        // keeps the default configuration.
        new Eyes().preInit(new FMLPreInitializationEvent(Side.CLIENT, new File("target/absent.cfg")));
        // Three pairs make six events, yet the expected clientTick is 3, so only one phase of each
        // pair is counted.
        for (int i = 0; i < 3; i++) {
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        SimpleNetworkWrapper channel = EyesNetwork.channel;
        EyesNetwork.sendTo(new PacketHeartbeatChallenge(11, 123456789L, 4000L), new EntityPlayerMP());
        // Delivering on CLIENT runs the client's challenge handler, which puts its response on
        // toServer; the returned message is not needed.
        channel.deliver(Side.CLIENT, channel.toClient.poll());
        PacketHeartbeatResponse r = (PacketHeartbeatResponse) channel.deliver(Side.SERVER, channel.toServer.poll());

        assertEquals(11, r.sequence);
        assertEquals(123456789L, r.nonce);
        assertEquals(4000L, r.serverTick);
        assertEquals(3L, r.clientTick);
        // Matches the fingerprint that the key of every MAC is built from.
        assertEquals(CryptoUtil.expectedClientFingerprint(), r.classFingerprint);
        assertTrue(r.classFingerprint.matches("[0-9a-f]{64}"));
        // Recomputing with the reply's own field values in the same order must reproduce the tag
        // byte for byte.
        assertArrayEquals(CryptoUtil.heartbeatMac(r.sequence, r.nonce, r.serverTick, r.clientTick,
                r.clientWallTimeMillis, r.clientNanoTime, r.classFingerprint), r.mac);
        // A one-tick change must change the tag, which shows that clientTick is part of the signed
        // bytes.
        assertFalse(Arrays.equals(CryptoUtil.heartbeatMac(r.sequence, r.nonce, r.serverTick, r.clientTick + 1,
                r.clientWallTimeMillis, r.clientNanoTime, r.classFingerprint), r.mac));
    }
}
