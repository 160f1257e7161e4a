/*
 * Sets up the mod's network channel during pre-initialization, then splits by side. On a client it
 * reads the configuration, registers the client packet handlers and puts the heartbeat and
 * screenshot services on the FML event bus so they receive tick events. On a dedicated server it
 * registers five packet types on the shared channel under fixed ids: three that travel to the
 * server and two that travel to the client.
 */
package ru.gartazo.eyesmod;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.gartazo.eyesmod.client.ClientConfig;
import ru.gartazo.eyesmod.client.ClientHeartbeatService;
import ru.gartazo.eyesmod.client.ClientNetworkHandler;
import ru.gartazo.eyesmod.client.ClientScreenshotService;
import ru.gartazo.eyesmod.network.EyesNetwork;
import ru.gartazo.eyesmod.network.PacketClientEnvironmentSignal;
import ru.gartazo.eyesmod.network.PacketHeartbeatChallenge;
import ru.gartazo.eyesmod.network.PacketHeartbeatResponse;
import ru.gartazo.eyesmod.network.PacketScreenshotEvidence;
import ru.gartazo.eyesmod.network.PacketScreenshotRequest;

@Mod(modid = "eyesmod", name = "Security: Eyes", version = "1.0")
public class Eyes {

    public static final Logger LOG = LogManager.getLogger("eyesmod");

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) throws IOException {
        // Runs first on both sides, before the registrations below that use EyesNetwork.channel.
        EyesNetwork.init();
        if (event.getSide() == Side.CLIENT) {
            // A missing file leaves the defaults in place; an unreadable file or a bad number ends
            // preInit with an exception before any service is registered.
            ClientConfig.load(event.getSuggestedConfigurationFile());
            ClientNetworkHandler.registerPackets();
            FMLCommonHandler.instance().bus().register(ClientHeartbeatService.INSTANCE);
            FMLCommonHandler.instance().bus().register(ClientScreenshotService.INSTANCE);
        } else {
            // A dedicated server knows the same ids, so that it can send challenges and requests.
            EyesNetwork.channel.registerMessage(EyesNetwork.NoopHeartbeatResponse.class,
                    PacketHeartbeatResponse.class, 0, Side.SERVER);
            // EyesTest checks that challenges leave on id 2 and requests on id 3 by reading the
            // first byte of each frame.
            EyesNetwork.channel.registerMessage(EyesNetwork.NoopScreenshotEvidence.class,
                    PacketScreenshotEvidence.class, 1, Side.SERVER);
            EyesNetwork.channel.registerMessage(EyesNetwork.NoopClientEnvironmentSignal.class,
                    PacketClientEnvironmentSignal.class, 4, Side.SERVER);
            EyesNetwork.channel.registerMessage(EyesNetwork.NoopHeartbeatChallenge.class,
                    PacketHeartbeatChallenge.class, 2, Side.CLIENT);
            EyesNetwork.channel.registerMessage(EyesNetwork.NoopScreenshotRequest.class,
                    PacketScreenshotRequest.class, 3, Side.CLIENT);
        }
    }
}
