package ru.gartazo.eyesmod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import ru.gartazo.eyesmod.Eyes;
import ru.gartazo.eyesmod.network.EyesNetwork;
import ru.gartazo.eyesmod.network.PacketScreenshotEvidence;
import ru.gartazo.eyesmod.network.PacketScreenshotRequest;
import ru.gartazo.eyesmod.util.CryptoUtil;

/**
 * Client-only service that turns queued server screenshot requests into signed JPEG evidence
 * packets, one request per render frame.
 */
@SideOnly(Side.CLIENT)
public final class ClientScreenshotService {

    public static final ClientScreenshotService INSTANCE = new ClientScreenshotService();

    /**
     * Concurrent queue because requests are offered from the packet handler thread and polled on
     * the render thread.
     */
    private final Queue<PacketScreenshotRequest> pending = new ConcurrentLinkedQueue<PacketScreenshotRequest>();
    /**
     * Counts only successful sends. Failed or oversized captures do not use up the quota.
     */
    private int capturedThisSession;

    private ClientScreenshotService() {
    }

    public void queueRequest(PacketScreenshotRequest request) {
        this.pending.offer(request);
    }

    @SubscribeEvent
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The request is consumed before the quota and state checks. A request rejected below is
        // dropped, not retried.
        PacketScreenshotRequest request = this.pending.poll();
        if (request == null) {
            return;
        }
        // The quota never exceeds 2, whatever the config says. For example, screenshotsPerSession
        // = 5 still allows 2.
        if (this.capturedThisSession >= Math.min(ClientConfig.screenshotsPerSession, 2)) {
            return;
        }
        try {
            Minecraft mc = Minecraft.func_71410_x();
            // Skips capture with no world, no player, or a zero-sized window. Any of these would
            // give an empty or invalid pixel buffer.
            if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null
                    || mc.field_71443_c <= 0 || mc.field_71440_d <= 0) {
                return;
            }
            // Each retry re-reads the framebuffer and re-encodes it. The steps go from the
            // requested quality to 65, then 50, then 40. If the result still exceeds
            // MAX_WIRE_BYTES, nothing is sent.
            Capture capture = capture(mc, request.maxWidth, request.maxHeight, request.jpegQualityPercent);
            if (capture.jpegBytes.length > PacketScreenshotEvidence.MAX_WIRE_BYTES) {
                capture = capture(mc, request.maxWidth, request.maxHeight, 65);
            }
            if (capture.jpegBytes.length > PacketScreenshotEvidence.MAX_WIRE_BYTES) {
                capture = capture(mc, request.maxWidth, request.maxHeight, 50);
            }
            if (capture.jpegBytes.length > PacketScreenshotEvidence.MAX_WIRE_BYTES) {
                capture = capture(mc, request.maxWidth, request.maxHeight, 40);
            }
            if (capture.jpegBytes.length > PacketScreenshotEvidence.MAX_WIRE_BYTES) {
                return;
            }
            // The hash is taken over the final JPEG bytes, and the MAC covers that hash, not the
            // raw bytes.
            String sha = CryptoUtil.sha256Hex(capture.jpegBytes);
            byte[] mac = CryptoUtil.screenshotMac(
                    request.requestId,
                    request.nonce,
                    capture.width,
                    capture.height,
                    sha
            );
            EyesNetwork.sendToServer(new PacketScreenshotEvidence(
                    request.requestId,
                    request.nonce,
                    capture.width,
                    capture.height,
                    sha,
                    capture.jpegBytes,
                    mac
            ));
            this.capturedThisSession++;
        } catch (Throwable t) {
            Eyes.LOG.warn("Screenshot evidence capture failed", t);
        }
    }

    /**
     * Reads the current framebuffer at full window size and downscales it to fit the requested
     * bounds.
     */
    private Capture capture(Minecraft mc, int maxWidth, int maxHeight, int jpegQualityPercent) throws IOException {
        int sourceWidth = mc.field_71443_c;
        int sourceHeight = mc.field_71440_d;
        // 4 bytes per pixel for RGBA. For example, 1920x1080 takes 8,294,400 bytes.
        ByteBuffer buffer = BufferUtils.createByteBuffer(sourceWidth * sourceHeight * 4);
        // Pack alignment 1 keeps rows tightly packed, so the index math below has no row padding.
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, sourceWidth, sourceHeight, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);

        BufferedImage source = new BufferedImage(sourceWidth, sourceHeight, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < sourceHeight; y++) {
            for (int x = 0; x < sourceWidth; x++) {
                int index = (x + y * sourceWidth) * 4;
                int r = buffer.get(index) & 0xff;
                int g = buffer.get(index + 1) & 0xff;
                int b = buffer.get(index + 2) & 0xff;
                // GL rows start at the bottom, so y is flipped. Alpha is dropped because the image
                // is RGB.
                source.setRGB(x, sourceHeight - y - 1, (r << 16) | (g << 8) | b);
            }
        }

        // Requested bounds below 64x36 are raised to 64x36.
        int maxTargetWidth = Math.max(64, maxWidth);
        int maxTargetHeight = Math.max(36, maxHeight);
        double scale = Math.min(
                (double) maxTargetWidth / sourceWidth,
                (double) maxTargetHeight / sourceHeight
        );
        // The scale is clamped to [0.05, 1], so the image never upscales from the ratio. For
        // example, 1920x1080 with a 0x0 request gives a ratio of 0.033, raised to 0.05, which
        // yields 96x54.
        scale = Math.min(1.0d, Math.max(0.05d, scale));
        // The 64x36 floor can still enlarge very small windows.
        int targetWidth = Math.max(64, (int) Math.round(sourceWidth * scale));
        int targetHeight = Math.max(36, (int) Math.round(sourceHeight * scale));

        BufferedImage scaled = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.drawImage(source, 0, 0, targetWidth, targetHeight, null);
        } finally {
            // Disposed in finally so the graphics context is released even if drawImage throws.
            graphics.dispose();
        }

        return new Capture(targetWidth, targetHeight, encodeJpeg(scaled, jpegQualityPercent));
    }

    private static byte[] encodeJpeg(BufferedImage image, int jpegQualityPercent) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
        // With no JPEG writer available, this falls back to ImageIO.write at its default quality.
        if (!writers.hasNext()) {
            ByteArrayOutputStream fallback = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", fallback);
            return fallback.toByteArray();
        }
        ImageWriter writer = writers.next();
        ByteArrayOutputStream out = new ByteArrayOutputStream(32768);
        ImageOutputStream imageOut = ImageIO.createImageOutputStream(out);
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (param.canWriteCompressed()) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // Quality is clamped to 0.10..0.90. For example, a request of 100 encodes at 0.90
                // and a request of 5 at 0.10.
                param.setCompressionQuality(Math.max(0.10f, Math.min(0.90f, jpegQualityPercent / 100.0f)));
            }
            writer.setOutput(imageOut);
            writer.write(null, new IIOImage(image, null, null), param);
            imageOut.flush();
            return out.toByteArray();
        } finally {
            // The writer and stream are released even when write fails.
            writer.dispose();
            imageOut.close();
        }
    }

    private static final class Capture {
        private final int width;
        private final int height;
        private final byte[] jpegBytes;

        private Capture(int width, int height, byte[] jpegBytes) {
            this.width = width;
            this.height = height;
            this.jpegBytes = jpegBytes;
        }
    }
}
