package ru.gartazo.eyesmod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

/**
 * Server-to-client screenshot request. fromBytes does no range checks. The client clamps bounds to
 * at least 64x36 and quality to 10..90% when capturing.
 */
public class PacketScreenshotRequest implements IMessage {

    public int requestId;
    public long nonce;
    public int maxWidth;
    public int maxHeight;
    /**
     * Percent, divided by 100 when encoding. For example, 75 becomes 0.75.
     */
    public int jpegQualityPercent;

    public PacketScreenshotRequest() {
    }

    public PacketScreenshotRequest(int requestId, long nonce, int maxWidth,
                                   int maxHeight, int jpegQualityPercent) {
        this.requestId = requestId;
        this.nonce = nonce;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.jpegQualityPercent = jpegQualityPercent;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.requestId = buf.readInt();
        this.nonce = buf.readLong();
        this.maxWidth = buf.readInt();
        this.maxHeight = buf.readInt();
        this.jpegQualityPercent = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.requestId);
        buf.writeLong(this.nonce);
        buf.writeInt(this.maxWidth);
        buf.writeInt(this.maxHeight);
        buf.writeInt(this.jpegQualityPercent);
    }
}
