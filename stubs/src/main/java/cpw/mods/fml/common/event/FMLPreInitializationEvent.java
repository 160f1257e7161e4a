// Stand-in for FML 1.7.10, the host: only what Eyes calls.
package cpw.mods.fml.common.event;

import cpw.mods.fml.relauncher.Side;

import java.io.File;

public class FMLPreInitializationEvent {

    private final Side side;
    private final File configurationFile;

    public FMLPreInitializationEvent(Side side, File configurationFile) {
        this.side = side;
        this.configurationFile = configurationFile;
    }

    public Side getSide() {
        return this.side;
    }

    /**
     * Returns the file given to the constructor; FML instead builds it from the config directory
     * and the mod id.
     */
    public File getSuggestedConfigurationFile() {
        return this.configurationFile;
    }
}
