// Stand-in for FML 1.7.10, the host: only what Eyes calls. Frames go into a queue for each end
// instead of onto a connection; deliver() is the receiving end.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.entity.player.EntityPlayerMP;

public class SimpleNetworkWrapper {

    public final Queue<ByteBuf> toServer = new ConcurrentLinkedQueue<ByteBuf>();
    public final Queue<ByteBuf> toClient = new ConcurrentLinkedQueue<ByteBuf>();

    private final Map<Integer, Class<? extends IMessage>> types = new HashMap<Integer, Class<? extends IMessage>>();
    private final Map<Class<? extends IMessage>, Integer> discriminators = new HashMap<Class<? extends IMessage>, Integer>();
    /** Handlers by side and discriminator, such as "CLIENT 2". */
    private final Map<String, IMessageHandler<?, ?>> handlers = new HashMap<String, IMessageHandler<?, ?>>();

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int discriminator, Side side) {
        this.types.put(discriminator, type);
        this.discriminators.put(type, discriminator);
        this.handlers.put(side + " " + discriminator, newInstance(handler));
    }

    public void sendToServer(IMessage message) {
        this.toServer.add(encode(message));
    }

    /**
     * The player is ignored here; FML sends to that player only.
     */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        this.toClient.add(encode(message));
    }

    /** Decodes a frame on the given side, runs the handler registered there and returns the message. */
    @SuppressWarnings("unchecked")
    public IMessage deliver(Side side, ByteBuf frame) {
        int discriminator = frame.readUnsignedByte();
        IMessage message = newInstance(this.types.get(discriminator));
        message.fromBytes(frame);
        ((IMessageHandler<IMessage, ?>) this.handlers.get(side + " " + discriminator))
                .onMessage(message, new MessageContext(side));
        // A handler's reply is dropped here; FML sends it back to the sender.
        return message;
    }

    private ByteBuf encode(IMessage message) {
        ByteBuf frame = Unpooled.buffer();
        frame.writeByte(this.discriminators.get(message.getClass()));
        message.toBytes(frame);
        return frame;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
