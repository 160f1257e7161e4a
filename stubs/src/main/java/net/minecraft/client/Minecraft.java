// Stand-in for Minecraft 1.7.10, the host: a hidden GLFW window with a current OpenGL context
// is the game's display; world and player are whatever the caller sets.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class Minecraft {

    private static Minecraft instance;

    /** theWorld */
    public Object field_71441_e;
    /** thePlayer */
    public Object field_71439_g;
    /** displayWidth */
    public int field_71443_c;
    /** displayHeight */
    public int field_71440_d;

    public Minecraft(int width, int height) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: is there a display?");
        }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long window = GLFW.glfwCreateWindow(width, height, "Minecraft 1.7.10", 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("GLFW could not open a window");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        this.field_71443_c = width;
        this.field_71440_d = height;
        instance = this;
    }

    /** getMinecraft() */
    public static Minecraft func_71410_x() {
        return instance;
    }
}
