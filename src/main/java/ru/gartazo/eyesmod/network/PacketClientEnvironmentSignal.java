package ru.gartazo.eyesmod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

/**
 * Client-to-server environment report. The field order in fromBytes and toBytes must stay
 * identical.
 */
public class PacketClientEnvironmentSignal implements IMessage {

    public static final int MAX_FINDINGS = 6;

    public int score;
    public long clientWallTimeMillis;
    public String category;
    public String primarySignal;
    public String[] findings;

    public PacketClientEnvironmentSignal() {
    }

    public PacketClientEnvironmentSignal(int score, long clientWallTimeMillis,
                                         String category, String primarySignal,
                                         String[] findings) {
        this.score = score;
        this.clientWallTimeMillis = clientWallTimeMillis;
        this.category = category;
        this.primarySignal = primarySignal;
        this.findings = findings;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Unsigned byte, so the score range is 0..255 on read. toBytes clamps it to 0..100.
        this.score = buf.readUnsignedByte();
        this.clientWallTimeMillis = buf.readLong();
        this.category = ByteBufUtils.readUTF8String(buf);
        this.primarySignal = ByteBufUtils.readUTF8String(buf);
        int count = buf.readUnsignedByte();
        // The reader rejects more than MAX_FINDINGS entries. The writer silently truncates to that
        // limit.
        if (count > MAX_FINDINGS) {
            throw new IllegalArgumentException("Too many environment findings: " + count);
        }
        this.findings = new String[count];
        for (int i = 0; i < count; i++) {
            this.findings[i] = ByteBufUtils.readUTF8String(buf);
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The clamp keeps the value within one byte. For example, 150 becomes 100 and -3 becomes
        // 0.
        buf.writeByte(Math.max(0, Math.min(100, this.score)));
        buf.writeLong(this.clientWallTimeMillis);
        ByteBufUtils.writeUTF8String(buf, safeString(this.category));
        ByteBufUtils.writeUTF8String(buf, safeString(this.primarySignal));
        String[] safeFindings = this.findings == null ? new String[0] : this.findings;
        int count = Math.min(MAX_FINDINGS, safeFindings.length);
        buf.writeByte(count);
        for (int i = 0; i < count; i++) {
            ByteBufUtils.writeUTF8String(buf, safeString(safeFindings[i]));
        }
    }

    /**
     * Null becomes the empty string, and text is cut to 240 chars so each string stays bounded.
     */
    private static String safeString(String value) {
        if (value == null) {
            return "";
        }
        return value.length() > 240 ? value.substring(0, 240) : value;
    }
}
