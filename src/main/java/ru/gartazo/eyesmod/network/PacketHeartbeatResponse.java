package ru.gartazo.eyesmod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

/**
 * Client reply to a heartbeat challenge. The wire order must match toBytes field for field.
 */
public class PacketHeartbeatResponse implements IMessage {

    public int sequence;
    public long nonce;
    public long serverTick;
    public long clientTick;
    public long clientWallTimeMillis;
    public long clientNanoTime;
    public String classFingerprint;
    public byte[] mac;

    public PacketHeartbeatResponse() {
    }

    public PacketHeartbeatResponse(int sequence, long nonce, long serverTick, long clientTick,
                                   long clientWallTimeMillis, long clientNanoTime,
                                   String classFingerprint, byte[] mac) {
        this.sequence = sequence;
        this.nonce = nonce;
        this.serverTick = serverTick;
        this.clientTick = clientTick;
        this.clientWallTimeMillis = clientWallTimeMillis;
        this.clientNanoTime = clientNanoTime;
        this.classFingerprint = classFingerprint;
        this.mac = mac;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.sequence = buf.readInt();
        this.nonce = buf.readLong();
        this.serverTick = buf.readLong();
        this.clientTick = buf.readLong();
        this.clientWallTimeMillis = buf.readLong();
        this.clientNanoTime = buf.readLong();
        this.classFingerprint = ByteBufUtils.readUTF8String(buf);
        // The MAC length uses an unsigned short prefix and must be at most 128 bytes, or decoding
        // throws.
        this.mac = readBytes(buf, 128);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.sequence);
        buf.writeLong(this.nonce);
        buf.writeLong(this.serverTick);
        buf.writeLong(this.clientTick);
        buf.writeLong(this.clientWallTimeMillis);
        buf.writeLong(this.clientNanoTime);
        ByteBufUtils.writeUTF8String(buf, this.classFingerprint);
        writeBytes(buf, this.mac);
    }

    private static byte[] readBytes(ByteBuf buf, int maxLength) {
        int length = buf.readUnsignedShort();
        if (length > maxLength) {
            throw new IllegalArgumentException("Packet field is too large: " + length);
        }
        byte[] data = new byte[length];
        buf.readBytes(data);
        return data;
    }

    /**
     * A null array is written as length 0, so the reader gets an empty array rather than null.
     */
    private static void writeBytes(ByteBuf buf, byte[] data) {
        byte[] safe = data == null ? new byte[0] : data;
        buf.writeShort(safe.length);
        buf.writeBytes(safe);
    }
}
