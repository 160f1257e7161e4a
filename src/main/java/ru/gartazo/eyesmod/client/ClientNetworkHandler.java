package ru.gartazo.eyesmod.client;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;

import ru.gartazo.eyesmod.network.EyesNetwork;
import ru.gartazo.eyesmod.network.PacketClientEnvironmentSignal;
import ru.gartazo.eyesmod.network.PacketHeartbeatChallenge;
import ru.gartazo.eyesmod.network.PacketHeartbeatResponse;
import ru.gartazo.eyesmod.network.PacketScreenshotEvidence;
import ru.gartazo.eyesmod.network.PacketScreenshotRequest;

/**
 * Registers side-safe packet IDs and installs client-only handlers.
 */
public final class ClientNetworkHandler {

    /**
     * Guards against registering the discriminators twice on the same channel.
     */
    private static boolean registered;

    private ClientNetworkHandler() {
    }

    /**
     * Discriminators 0..4 must agree with the other side's registrations. Server-bound packets get
     * no-op handlers here only so their IDs are taken. Requires EyesNetwork.init() first, because
     * channel is null until then.
     */
    public static void registerPackets() {
        if (registered) {
            return;
        }
        EyesNetwork.channel.registerMessage(EyesNetwork.NoopHeartbeatResponse.class,
                PacketHeartbeatResponse.class, 0, Side.SERVER);
        EyesNetwork.channel.registerMessage(EyesNetwork.NoopScreenshotEvidence.class,
                PacketScreenshotEvidence.class, 1, Side.SERVER);
        EyesNetwork.channel.registerMessage(EyesNetwork.NoopClientEnvironmentSignal.class,
                PacketClientEnvironmentSignal.class, 4, Side.SERVER);
        EyesNetwork.channel.registerMessage(HeartbeatChallengeHandler.class,
                PacketHeartbeatChallenge.class, 2, Side.CLIENT);
        EyesNetwork.channel.registerMessage(ScreenshotRequestHandler.class,
                PacketScreenshotRequest.class, 3, Side.CLIENT);
        registered = true;
    }

    public static final class HeartbeatChallengeHandler
            implements IMessageHandler<PacketHeartbeatChallenge, IMessage> {

        @Override
        public IMessage onMessage(PacketHeartbeatChallenge message, MessageContext ctx) {
            // No reply is returned from the handler. The response is sent separately through
            // EyesNetwork.sendToServer.
            ClientHeartbeatService.INSTANCE.handleChallenge(message);
            return null;
        }
    }

    public static final class ScreenshotRequestHandler
            implements IMessageHandler<PacketScreenshotRequest, IMessage> {

        @Override
        public IMessage onMessage(PacketScreenshotRequest message, MessageContext ctx) {
            // Only enqueues the request, because the framebuffer can only be read on the render
            // thread. The handler may run on the network thread.
            ClientScreenshotService.INSTANCE.queueRequest(message);
            return null;
        }
    }
}
