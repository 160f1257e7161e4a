package ru.gartazo.eyesmod.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

import ru.gartazo.eyesmod.Eyes;
import ru.gartazo.eyesmod.network.EyesNetwork;
import ru.gartazo.eyesmod.network.PacketScreenshotEvidence;
import ru.gartazo.eyesmod.network.PacketScreenshotRequest;
import ru.gartazo.eyesmod.util.CryptoUtil;

public class ClientScreenshotServiceTest {

    @Test
    public void requestBringsScaledUprightSignedEvidenceUpToTheSessionCap() throws Exception {
        // A cap of one lets the test see a second successful request refused.
        File config = new File("target/screenshot-test.cfg");
        try (Writer out = new FileWriter(config)) {
            out.write("screenshotsPerSession=1\n");
        }
        // Opens a hidden GLFW window, so this test needs a display.
        Minecraft mc = new Minecraft(320, 180);
        Main.paint(mc);
        new Eyes().preInit(new FMLPreInitializationEvent(Side.CLIENT, config));

        // A player but no world: the request is dropped, and requestEvidence(2) succeeding shows
        // this drop did not use up the cap.
        mc.field_71439_g = new Object();
        assertNull("no world loaded", requestEvidence(1));
        mc.field_71441_e = new Object();
        PacketScreenshotEvidence e = requestEvidence(2);
        assertEquals(2, e.requestId);
        // The request asks for at most 160x90, half the 320x180 display.
        assertEquals(160, e.width);
        assertEquals(90, e.height);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(e.jpegBytes));
        assertEquals(160, image.getWidth());
        assertEquals(90, image.getHeight());
        // Paint fills the top-left quarter, 0-79 by 0-44 at this size. GL puts the scissor origin
        // at the bottom left, so finding orange at the top shows the rows were turned upright.
        Color corner = new Color(image.getRGB(20, 20));
        Color rest = new Color(image.getRGB(140, 70));
        // Loose thresholds allow for JPEG loss.
        assertTrue("painted corner at the top left", corner.getRed() > 200 && corner.getBlue() < 80);
        assertTrue("background elsewhere", rest.getBlue() > 100 && rest.getRed() < 80);
        assertEquals(CryptoUtil.sha256Hex(e.jpegBytes), e.sha256Hex);
        // 99 is the nonce requestEvidence sends.
        assertArrayEquals(CryptoUtil.screenshotMac(2, 99L, 160, 90, e.sha256Hex), e.mac);

        assertNull("over the session cap", requestEvidence(3));
    }

    private static PacketScreenshotEvidence requestEvidence(int requestId) {
        EyesNetwork.sendTo(new PacketScreenshotRequest(requestId, 99L, 160, 90, 80), new EntityPlayerMP());
        EyesNetwork.channel.deliver(Side.CLIENT, EyesNetwork.channel.toClient.poll());
        // Capture waits for the end of a render tick, not for the request.
        FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
        ByteBuf frame = EyesNetwork.channel.toServer.poll();
        // No queued frame means the client sent nothing.
        return frame == null ? null : (PacketScreenshotEvidence) EyesNetwork.channel.deliver(Side.SERVER, frame);
    }
}
