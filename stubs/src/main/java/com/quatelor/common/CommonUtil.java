// Stand-in for the company's common library, which is not available here.
package com.quatelor.common;

import java.util.logging.Logger;

public final class CommonUtil {
    private CommonUtil() {
    }

    /**
     * The logger of the given class; java.util.logging's root handler prints it to the console.
     */
    public static Logger getConsoleLogger(Class<?> owner) {
        return Logger.getLogger(owner.getName());
    }
}
