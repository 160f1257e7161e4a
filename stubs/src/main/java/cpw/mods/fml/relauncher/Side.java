// Stand-in for FML 1.7.10, the host: only what Eyes calls.
package cpw.mods.fml.relauncher;

public enum Side {
    CLIENT,
    SERVER
}
