/*
 * Checks that ResourceUtil.getResourceStream opens a named class-path resource whose first line
 * can be read. An unknown name must raise FileNotFoundException rather than return null.
 */
package com.quadeno.wmb.lib;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

import org.junit.Test;

public class ResourceUtilTest {
    @Test
    public void readsResourceFromClassPath() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(ResourceUtil.getResourceStream("resource-util.txt")));
        // The test resource's first line must match this text exactly.
        assertEquals("found on the class path", reader.readLine());
        reader.close();
    }

    @Test(expected = FileNotFoundException.class)
    public void missingResourceThrows() throws Exception {
        ResourceUtil.getResourceStream("no-such-resource.txt");
    }
}
