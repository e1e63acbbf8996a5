/*
 * Lazily loads one properties file, chosen by the APP_ENV system property (default "development"),
 * and serves string lookups from it. With CONF_DIR unset, it looks for <env>.properties on the
 * system class path, then through Spring's class path resource as a file. With CONF_DIR set, it
 * reads CONF_DIR/<env>.properties. Both getProperty overloads take a shared lock, run init only
 * while the cached configuration is null, and read it after releasing the lock. A load failure
 * surfaces as an IllegalStateException naming the file and leaves the cache null, so the next call
 * tries again.
 */
package com.quadeno.wmb.lib.config;

import com.quadeno.wmb.lib.ResourceUtil;

import java.io.File;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.core.io.ClassPathResource;

public class Config {

    /**
     * Stays null until init succeeds, and is written only while reLock is held.
     */
    private static CompositeConfiguration CONFIG_PROPERTIES = null;
    private  static ReentrantLock reLock = new ReentrantLock();


    private static void init() {
        String env = System.getProperty("APP_ENV", "development");
        String configDir = System.getProperty("CONF_DIR");
        try {
            File file = null;
            if (configDir == null || configDir.isEmpty()) {
                URL resourceURL = ResourceUtil.getResource(env + ".properties");
                Configuration configProps = new PropertiesConfiguration();

                if (resourceURL != null) {
                    configProps = new PropertiesConfiguration(resourceURL);
                } else {

                    try {
                        // Fall back to Spring's class path lookup when Spring is available
                        Class.forName("org.springframework.core.io.ClassPathResource");
                        ClassPathResource resource = new ClassPathResource(env + ".properties");
                        // getFile fails when the resource is not a plain file on disk, and the
                        // catch below reports that as an IllegalStateException.
                        File configFile = resource.getFile();
                        configProps = loadConfiguration(configFile);

                    } catch (ClassNotFoundException e) {
                        // Spring is not on the class path
                        throw new IllegalStateException("ConfigurationException, Unable to load: " + env + ".properties");
                    } catch (Exception e) {
                        throw new IllegalStateException("ConfigurationException, Unable to load: " + env + ".properties");
                    }
                }

                // A fresh composite wrapping the single loaded configuration; lookups go through
                // it.
                CONFIG_PROPERTIES = new CompositeConfiguration();
                CONFIG_PROPERTIES.addConfiguration(configProps);
                return;
            }

            // Directory and file name are joined with '/'. For example, CONF_DIR=conf and
            // APP_ENV=prod give conf/prod.properties.
            file = new File(configDir + "/" + env + ".properties");
            Configuration configProps = loadConfiguration(file);
            CONFIG_PROPERTIES = new CompositeConfiguration();
            CONFIG_PROPERTIES.addConfiguration(configProps);
        } catch (Exception e) {
            throw new IllegalStateException("ConfigurationException, Unable to load: " + env + ".properties");
        }
    }

    /**
     * A missing file gives an empty configuration rather than an error, so every lookup then finds
     * nothing and falls back to the caller's default.
     */
    private static Configuration loadConfiguration(File propsFile) throws ConfigurationException {
        if (propsFile.exists()) {
            return new PropertiesConfiguration(propsFile);
        } else {
            return new PropertiesConfiguration();
        }
    }

    public static final String getProperty(String key) {
        try {
            reLock.lock();
            // Only the first caller to find the cache empty loads it; later callers block on the
            // lock and then skip init.
            if (CONFIG_PROPERTIES == null) {
                init();
            }
        } finally {
            reLock.unlock();
        }

        // Read after unlocking; taking the lock above makes the value set by whichever thread ran
        // init visible here.
        return CONFIG_PROPERTIES.getString(key);
    }

    public static final String getProperty(String key, String defaultValue) {

        try {
            reLock.lock();
            if (CONFIG_PROPERTIES == null) {
                init();
            }
        } finally {
            reLock.unlock();
        }


        return CONFIG_PROPERTIES.getString(key, defaultValue);
    }
}
