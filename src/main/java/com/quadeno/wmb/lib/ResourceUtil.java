/*
 * Finds named resources through the system class loader and opens them as streams. A resource that
 * cannot be found becomes a FileNotFoundException rather than a null stream.
 */
package com.quadeno.wmb.lib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ResourceUtil {

    public static URL getResource(String resourceName) {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        if (loader != null) {
            URL url = loader.getResource(resourceName);
            if (url == null) {
                // When the plain name is not found, the lookup is retried with a leading '/'.
                url = loader.getResource("/" + resourceName);
            }
            // May still be null when neither form of the name resolves.
            return url;
        }
        return null;
    }

    /**
     * Throws FileNotFoundException when neither the plain name nor the '/'-prefixed name resolves.
     */
    public static InputStream getResourceStream(String resourceName) throws IOException {
        URL resourceURL = getResource(resourceName);
        if (resourceURL != null) {
            return resourceURL.openStream();
        }
        throw new FileNotFoundException("File not found : " + resourceName);
    }

    public static InputStream getResourceStream(URL resourceURL) throws IOException {
        if (resourceURL != null) {
            return resourceURL.openStream();
        }
        // For a null URL the message reads "File not found : null".
        throw new FileNotFoundException("File not found : " + resourceURL);
    }
}
