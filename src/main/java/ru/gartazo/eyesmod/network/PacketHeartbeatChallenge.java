package ru.gartazo.eyesmod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

/**
 * Server-to-client challenge, 20 bytes: int sequence, long nonce, long serverTick.
 */
public class PacketHeartbeatChallenge implements IMessage {

    public int sequence;
    public long nonce;
    public long serverTick;

    public PacketHeartbeatChallenge() {
    }

    public PacketHeartbeatChallenge(int sequence, long nonce, long serverTick) {
        this.sequence = sequence;
        this.nonce = nonce;
        this.serverTick = serverTick;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.sequence = buf.readInt();
        this.nonce = buf.readLong();
        this.serverTick = buf.readLong();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.sequence);
        buf.writeLong(this.nonce);
        buf.writeLong(this.serverTick);
    }
}
