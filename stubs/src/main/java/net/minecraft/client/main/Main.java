// Stand-in for Minecraft 1.7.10, the host: where the game starts. It loads Eyes as FML does on a
// client, joins a world, then plays the server for one heartbeat and one screenshot.
package net.minecraft.client.main;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;

import org.lwjgl.opengl.GL11;

import ru.gartazo.eyesmod.Eyes;
import ru.gartazo.eyesmod.network.EyesNetwork;
import ru.gartazo.eyesmod.network.PacketHeartbeatChallenge;
import ru.gartazo.eyesmod.network.PacketHeartbeatResponse;
import ru.gartazo.eyesmod.network.PacketScreenshotEvidence;
import ru.gartazo.eyesmod.network.PacketScreenshotRequest;
import ru.gartazo.eyesmod.util.CryptoUtil;

public final class Main {

    private Main() {
    }

    /**
     * Unlike Minecraft's own Main, which parses launch arguments and starts the game loop, this
     * opens a hidden 640x360 window, posts 20 client tick pairs, and answers one challenge and one
     * screenshot request itself. It prints whether the SHA-256 and both MACs verify, and writes
     * the JPEG to target/evidence.jpg.
     */
    public static void main(String[] args) throws IOException {
        Minecraft mc = new Minecraft(640, 360);
        paint(mc);
        new Eyes().preInit(new FMLPreInitializationEvent(Side.CLIENT, new File("config", "eyesmod.cfg")));
        mc.field_71441_e = new Object();
        mc.field_71439_g = new Object();
        for (int i = 0; i < 20; i++) {
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        SimpleNetworkWrapper channel = EyesNetwork.channel;
        SecureRandom random = new SecureRandom();

        EyesNetwork.sendTo(new PacketHeartbeatChallenge(1, random.nextLong(), 1200L), new EntityPlayerMP());
        channel.deliver(Side.CLIENT, channel.toClient.poll());
        PacketHeartbeatResponse r = (PacketHeartbeatResponse) channel.deliver(Side.SERVER, channel.toServer.poll());
        System.out.println("heartbeat response: sequence " + r.sequence + ", nonce " + r.nonce + ", server tick "
                + r.serverTick + ", client ticks " + r.clientTick + ", fingerprint " + r.classFingerprint);
        System.out.println("heartbeat MAC matches: " + Arrays.equals(r.mac, CryptoUtil.heartbeatMac(r.sequence,
                r.nonce, r.serverTick, r.clientTick, r.clientWallTimeMillis, r.clientNanoTime, r.classFingerprint)));

        EyesNetwork.sendTo(new PacketScreenshotRequest(7, random.nextLong(), 320, 180, 85), new EntityPlayerMP());
        channel.deliver(Side.CLIENT, channel.toClient.poll());
        FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
        PacketScreenshotEvidence e = (PacketScreenshotEvidence) channel.deliver(Side.SERVER, channel.toServer.poll());
        System.out.println("screenshot evidence: " + e.width + "x" + e.height + ", " + e.jpegBytes.length + " bytes");
        System.out.println("screenshot SHA-256 matches: " + CryptoUtil.sha256Hex(e.jpegBytes).equals(e.sha256Hex)
                + ", MAC matches: " + Arrays.equals(e.mac,
                CryptoUtil.screenshotMac(e.requestId, e.nonce, e.width, e.height, e.sha256Hex)));
        try (OutputStream out = new FileOutputStream("target/evidence.jpg")) {
            out.write(e.jpegBytes);
        }
        System.out.println("written: target/evidence.jpg");
    }

    /** Paints the display dark blue with an orange rectangle in its top-left quarter. */
    public static void paint(Minecraft mc) {
        int width = mc.field_71443_c;
        int height = mc.field_71440_d;
        GL11.glClearColor(0.1f, 0.2f, 0.6f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(0, height / 2, width / 2, height / 2);
        GL11.glClearColor(1.0f, 0.5f, 0.0f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }
}
