// Stand-in for Minecraft 1.7.10, the host: a player on the server.
package net.minecraft.entity.player;

/**
 * Has no members or superclass here, unlike Minecraft, where it extends EntityPlayer.
 */
public class EntityPlayerMP {
}
