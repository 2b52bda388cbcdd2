package com.quatelor.connectivity.fri;

import java.util.regex.Pattern;

/**
 * Helpers for the FRI session.
 */
final class FRIUtilities {
    private static final Pattern IPV4 = Pattern
            .compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private FRIUtilities() {
    }

    /**
     * @param ipAddress an IPv4 address in dotted form
     * @return the address
     * @throws IllegalArgumentException if the address is null or not in that form
     */
    static String checkIPAddress(String ipAddress) {
        if (ipAddress == null || !IPV4.matcher(ipAddress).matches()) {
            throw new IllegalArgumentException("Not a valid IP-address: " + ipAddress);
        }
        return ipAddress;
    }
}
