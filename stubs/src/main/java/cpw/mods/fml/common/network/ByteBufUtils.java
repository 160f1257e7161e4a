// Stand-in for FML 1.7.10, the host: only what Eyes calls.
package cpw.mods.fml.common.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** Strings on the wire: a VarInt byte length, then the UTF-8 bytes. */
public final class ByteBufUtils {

    private ByteBufUtils() {
    }

    /**
     * There is no length cap here; FML refuses strings whose length needs more than two VarInt
     * bytes.
     */
    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] utf8 = string.getBytes(StandardCharsets.UTF_8);
        int length = utf8.length;
        while ((length & ~0x7f) != 0) {
            to.writeByte((length & 0x7f) | 0x80);
            length >>>= 7;
        }
        to.writeByte(length);
        to.writeBytes(utf8);
    }

    public static String readUTF8String(ByteBuf from) {
        int length = 0;
        int shift = 0;
        byte b;
        do {
            b = from.readByte();
            length |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        byte[] utf8 = new byte[length];
        from.readBytes(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}
