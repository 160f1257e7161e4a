package ru.gartazo.eyesmod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import ru.gartazo.eyesmod.network.EyesNetwork;
import ru.gartazo.eyesmod.network.PacketHeartbeatChallenge;
import ru.gartazo.eyesmod.network.PacketHeartbeatResponse;
import ru.gartazo.eyesmod.util.CryptoUtil;

/**
 * Client-only service that answers server heartbeat challenges with a MAC over the challenge
 * fields plus local clock and tick readings.
 */
@SideOnly(Side.CLIENT)
public final class ClientHeartbeatService {

    public static final ClientHeartbeatService INSTANCE = new ClientHeartbeatService();

    /**
     * Volatile because the tick handler increments it on the client thread while handleChallenge
     * may read it from the network thread.
     */
    private volatile long clientTick;

    private ClientHeartbeatService() {
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Counts once per client tick by only taking the END phase, since each tick fires both
        // START and END.
        if (event.phase == TickEvent.Phase.END) {
            this.clientTick++;
        }
    }

    /**
     * Every reading is taken once into a local so the MAC and the packet carry exactly the same
     * values. Re-reading a clock for the packet would make the MAC mismatch.
     */
    public void handleChallenge(PacketHeartbeatChallenge challenge) {
        String fingerprint = CryptoUtil.expectedClientFingerprint();
        long wallTime = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        long clientTick = this.clientTick;
        // sequence, nonce and serverTick are echoed unchanged so the server can pair the response
        // with its challenge.
        byte[] mac = CryptoUtil.heartbeatMac(
                challenge.sequence,
                challenge.nonce,
                challenge.serverTick,
                clientTick,
                wallTime,
                nanoTime,
                fingerprint
        );
        EyesNetwork.sendToServer(new PacketHeartbeatResponse(
                challenge.sequence,
                challenge.nonce,
                challenge.serverTick,
                clientTick,
                wallTime,
                nanoTime,
                fingerprint,
                mac
        ));
    }
}
