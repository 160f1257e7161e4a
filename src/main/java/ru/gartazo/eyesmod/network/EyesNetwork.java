package ru.gartazo.eyesmod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Holds the shared "eyesmod" channel. channel stays null until init(), so sendTo and sendToServer
 * must not be called before it.
 */
public final class EyesNetwork {

    public static SimpleNetworkWrapper channel;

    private EyesNetwork() {
    }

    /**
     * Idempotent. Repeated calls keep the first channel.
     */
    public static void init() {
        if (channel == null) {
            channel = NetworkRegistry.INSTANCE.newSimpleChannel("eyesmod");
        }
    }

    public static void sendTo(IMessage message, EntityPlayerMP player) {
        channel.sendTo(message, player);
    }

    public static void sendToServer(IMessage message) {
        channel.sendToServer(message);
    }

    /**
     * The no-op handlers below let a side register discriminators for packets it only sends, so
     * IDs line up on both ends. Each returns null, meaning no reply message.
     */
    public static final class NoopHeartbeatResponse
            implements IMessageHandler<PacketHeartbeatResponse, IMessage> {

        @Override
        public IMessage onMessage(PacketHeartbeatResponse message, MessageContext ctx) {
            return null;
        }
    }

    public static final class NoopScreenshotEvidence
            implements IMessageHandler<PacketScreenshotEvidence, IMessage> {

        @Override
        public IMessage onMessage(PacketScreenshotEvidence message, MessageContext ctx) {
            return null;
        }
    }

    public static final class NoopClientEnvironmentSignal
            implements IMessageHandler<PacketClientEnvironmentSignal, IMessage> {

        @Override
        public IMessage onMessage(PacketClientEnvironmentSignal message, MessageContext ctx) {
            return null;
        }
    }

    public static final class NoopHeartbeatChallenge
            implements IMessageHandler<PacketHeartbeatChallenge, IMessage> {

        @Override
        public IMessage onMessage(PacketHeartbeatChallenge message, MessageContext ctx) {
            return null;
        }
    }

    public static final class NoopScreenshotRequest
            implements IMessageHandler<PacketScreenshotRequest, IMessage> {

        @Override
        public IMessage onMessage(PacketScreenshotRequest message, MessageContext ctx) {
            return null;
        }
    }
}
