/*
 * Creates a RequesterImpl and registers it with the given ReleaseRegistry when one is supplied.
 */
package com.taldatec.requester;

import com.taldatec.common.release.ReleaseRegistry;

public class RequesterFactory {

    public static Requester create(ReleaseRegistry registry) {
        RequesterImpl requester = new RequesterImpl();
        if (registry != null)
            registry.register(requester);
        return requester;
    }
}
