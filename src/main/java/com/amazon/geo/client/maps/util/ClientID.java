package com.amazon.geo.client.maps.util;

import com.amazon.client.framework.acf.VersionInfo;

/**
 * Client ID is a field in the RouteProvider Request and is used for client identification for the backend.
 * This class provides a way to construct that ID.
 */
public class ClientID
{
    /**
     * Build the name of the application component. The result will essentially be MapApp-{@link VersionInfo#getName()}
     *
     * @param versionInfo
     * @return the built ID of the client
     */
    public static String buildClientId(final VersionInfo versionInfo)
    {
        String clientId = "MapApp-";

        // A null version, a null name or an empty name all give "MapApp-Unknown". A name "1.2"
        // gives "MapApp-1.2".
        if ((versionInfo != null) && (versionInfo.getName() != null) && !versionInfo.getName().isEmpty())
        {
            clientId += versionInfo.getName();
        }
        else
        {
            clientId += "Unknown";
        }

        return clientId;
    }
}
