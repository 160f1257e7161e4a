package ru.gartazo.eyesmod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

public class PacketScreenshotEvidence implements IMessage {

    /**
     * 512 KiB, that is 524,288 bytes. The client checks this same limit before sending, so
     * evidence it sends passes readBytes.
     */
    public static final int MAX_WIRE_BYTES = 512 * 1024;

    public int requestId;
    public long nonce;
    public int width;
    public int height;
    public String sha256Hex;
    public byte[] jpegBytes;
    public byte[] mac;

    public PacketScreenshotEvidence() {
    }

    public PacketScreenshotEvidence(int requestId, long nonce, int width, int height,
                                    String sha256Hex, byte[] jpegBytes, byte[] mac) {
        this.requestId = requestId;
        this.nonce = nonce;
        this.width = width;
        this.height = height;
        this.sha256Hex = sha256Hex;
        this.jpegBytes = jpegBytes;
        this.mac = mac;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.requestId = buf.readInt();
        this.nonce = buf.readLong();
        this.width = buf.readInt();
        this.height = buf.readInt();
        this.sha256Hex = ByteBufUtils.readUTF8String(buf);
        // An int length prefix is used here because JPEG data can exceed the 65,535 limit of a
        // short prefix.
        this.jpegBytes = readBytes(buf, MAX_WIRE_BYTES);
        this.mac = readBytes(buf, 128);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.requestId);
        buf.writeLong(this.nonce);
        buf.writeInt(this.width);
        buf.writeInt(this.height);
        ByteBufUtils.writeUTF8String(buf, this.sha256Hex);
        writeBytes(buf, this.jpegBytes);
        writeBytes(buf, this.mac);
    }

    private static byte[] readBytes(ByteBuf buf, int maxLength) {
        int length = buf.readInt();
        // Negative lengths are rejected as well, because the prefix is a signed int.
        if (length < 0 || length > maxLength) {
            throw new IllegalArgumentException("Packet field is too large: " + length);
        }
        byte[] data = new byte[length];
        buf.readBytes(data);
        return data;
    }

    private static void writeBytes(ByteBuf buf, byte[] data) {
        byte[] safe = data == null ? new byte[0] : data;
        buf.writeInt(safe.length);
        buf.writeBytes(safe);
    }
}
