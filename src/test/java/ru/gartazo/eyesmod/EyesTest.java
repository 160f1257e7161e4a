/*
 * Checks that a server-side preInit lets EyesNetwork.sendTo encode a heartbeat challenge and a
 * screenshot request on ids 2 and 3, and that decoding those frames on the client side restores
 * every field.
 */
package ru.gartazo.eyesmod;

import static org.junit.Assert.assertEquals;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.io.File;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

import ru.gartazo.eyesmod.network.EyesNetwork;
import ru.gartazo.eyesmod.network.PacketHeartbeatChallenge;
import ru.gartazo.eyesmod.network.PacketScreenshotRequest;

public class EyesTest {

    @Test
    public void dedicatedServerSendsChallengeAndRequestOnTheirIds() throws Exception {
        // Takes the server branch of preInit, which never reads the configuration file.
        new Eyes().preInit(new FMLPreInitializationEvent(Side.SERVER, new File("target/absent.cfg")));
        SimpleNetworkWrapper channel = EyesNetwork.channel;
        EyesNetwork.sendTo(new PacketHeartbeatChallenge(5, 77L, 1200L), new EntityPlayerMP());
        EyesNetwork.sendTo(new PacketScreenshotRequest(9, 88L, 320, 180, 70), new EntityPlayerMP());

        // Frames are polled in send order; getByte(0) reads the id without moving the reader
        // index, so deliver can still read it.
        ByteBuf frame = channel.toClient.poll();
        assertEquals(2, frame.getByte(0));
        // Runs the handler registered for CLIENT on id 2 in this server setup, which is
        // EyesNetwork.NoopHeartbeatChallenge, and returns the decoded message.
        PacketHeartbeatChallenge challenge = (PacketHeartbeatChallenge) channel.deliver(Side.CLIENT, frame);
        assertEquals(5, challenge.sequence);
        assertEquals(77L, challenge.nonce);
        assertEquals(1200L, challenge.serverTick);

        frame = channel.toClient.poll();
        assertEquals(3, frame.getByte(0));
        PacketScreenshotRequest request = (PacketScreenshotRequest) channel.deliver(Side.CLIENT, frame);
        assertEquals(9, request.requestId);
        assertEquals(88L, request.nonce);
        assertEquals(320, request.maxWidth);
        assertEquals(180, request.maxHeight);
        assertEquals(70, request.jpegQualityPercent);
    }
}
