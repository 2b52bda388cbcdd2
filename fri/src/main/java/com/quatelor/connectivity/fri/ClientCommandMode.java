package com.quatelor.connectivity.fri;

/**
 * Represents the FRI client command mode. One of the values: <br>
 * <br>
 * 
 * {@link ClientCommandMode#NO_COMMAND_MODE} <br>
 * {@link ClientCommandMode#POSITION} <br>
 * {@link ClientCommandMode#WRENCH} <br>
 * {@link ClientCommandMode#TORQUE}
 * 
 */
public enum ClientCommandMode {
    /**
     * Used when client mode is unknown.
     */
    NO_COMMAND_MODE(0), 
    /**
     * Joint position overlay.
    */
    POSITION(1), 
    /**
     * Cartesian wrench command.
     */
    WRENCH(2), 
    /**
     * Joint torque overlay.
     */
    TORQUE(3);

    private final int _id;
    /**
     * Cached once because values() returns a new array on every call, and intToVal runs on each
     * lookup.
     */
    private static final ClientCommandMode VALUES[] = values();

    /**
     * Instantiates a new ClientCommandMode element.
     * 
     * @param val
     *            Val a unique identifier
     */
    private ClientCommandMode(int val) {
        _id = val;
    }

    /**
     * Returns the FRI Client command mode identifier.
     * @return id of the FRI client command mode
     */
    protected int getId() {
        return _id;
    }

    /**
     * Returns the FRI Client command mode corresponding to the provided
     * identifier provided in {@link #getId()}
     * 
     * @param id
     *            the identifier of the client command mode
     * @return ClientCommandMode the associated FRI client command mode, or
     *         {@link #NO_COMMAND_MODE} if the identifier is unknown
     */
    public static ClientCommandMode intToVal(int id) {
        // Lookup goes by _id, not ordinal, so reordering the constants does not change which id
        // maps to which mode.
        for (ClientCommandMode mode : VALUES) {
            if (id == mode._id) {
                return mode;
            }
        }
        // Unknown ids, negatives included, fall back to NO_COMMAND_MODE instead of throwing.
        return NO_COMMAND_MODE;
    }
}
