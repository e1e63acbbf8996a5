/*
 * Writes staging.properties into a temporary folder and points Config at it through the APP_ENV
 * and CONF_DIR system properties. It then checks a stored key and the default for an absent one.
 */
package com.quadeno.wmb.lib.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsEnvironmentFileFromConfDir() throws Exception {
        Writer writer = new FileWriter(new File(folder.getRoot(), "staging.properties"));
        writer.write("db.host=db.staging.internal\n");
        writer.close();
        System.setProperty("APP_ENV", "staging");
        System.setProperty("CONF_DIR", folder.getRoot().getPath());

        assertEquals("db.staging.internal", Config.getProperty("db.host"));
        // db.port is absent from the file, so the supplied default comes back.
        assertEquals("5432", Config.getProperty("db.port", "5432"));
    }
}
