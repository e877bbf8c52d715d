/*
 * Maps the custom RPC ids to named types: HUD is 1 and SPEEDOMETER is 2.
 */
package rpc;

/** The custom RPCs between the game's screens and its server, by id. */
public enum RpcType {
    HUD(1),
    SPEEDOMETER(2);

    public final int value;

    RpcType(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in order. 2 gives SPEEDOMETER, and any id with no constant, such as 0 or
     * 3, gives null.
     */
    public static RpcType fromValue(int value) {
        for (RpcType type : values()) if (type.value == value) return type;
        return null;
    }
}
