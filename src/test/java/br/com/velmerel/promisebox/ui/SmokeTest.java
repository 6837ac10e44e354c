package br.com.velmerel.promisebox.ui;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SmokeTest extends AppTestBase {
    @Test
    public void registersAndShowsPromise() throws Exception {
        launch();
        assertEquals("Promise", toolbarTitle());
        final String key = register();
        assertNotNull(key);
        assertEquals(true, http("GET", "/users/", key, null).startsWith("200"));
    }
}
