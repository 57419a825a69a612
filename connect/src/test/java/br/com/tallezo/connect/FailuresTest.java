/*
 * Checks that sync failures leave local data as it was. Each Tallezo test runs one sync to fill
 * the local tables, breaks the injected client by overwriting a private field through reflection,
 * and then requires a second sync to finish without throwing and with all four tables unchanged.
 * The REP test expects repsSync to mark REP1 offline and write nothing to it. The SSL test
 * requires ignoreSSL to leave the JVM-wide HTTPS defaults alone.
 */
package br.com.tallezo.connect;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.tallezo.connect.client.builder.RequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Tallezo refusing or unreachable, a REP refusing the communication password, and a request
 * that skips the certificate checks.
 */
class FailuresTest extends ConnectTestBase {

    @Test
    void aWrongTallezoHeaderFailsTheSyncAndKeepsTheLocalData() {
        // The first sync fills the tables, so the later comparison checks real rows rather than
        // four empty lists.
        api.tallezoSyncAction();
        ReflectionTestUtils.setField(tallezoRestClient, "header", "wrong");

        assertTheSyncFailsAndKeepsTheLocalData();
    }

    @Test
    void tallezoDownFailsTheSyncAndKeepsTheLocalData() {
        api.tallezoSyncAction();
        // Port 1 on loopback normally refuses connections, so the request fails quickly instead of
        // waiting for a timeout.
        ReflectionTestUtils.setField(tallezoRestClient, "API_EMPLOYER", "http://127.0.0.1:1");

        assertTheSyncFailsAndKeepsTheLocalData();
    }

    @Test
    void aRepWithAWrongPasswordIsMarkedOfflineAndGetsNothing() throws IOException {
        editRep(REP1, rep -> rep.put("password", "9999"));
        // The snapshot is taken after the edit, so the final equality shows that repsSync wrote
        // nothing to REP1.
        JsonNode before = rep(REP1);
        syncAndPing();

        api.repsSync();

        // Ids 1 and 2 hold REP1 and REP2, as JobsTest asserts through their IPs.
        assertFalse(repRepository.findById(1L).orElseThrow().isStatus());
        assertTrue(repRepository.findById(2L).orElseThrow().isStatus());
        assertEquals(before, rep(REP1));
    }

    @Test
    void ignoringSslForOneRequestKeepsTheChecksOfEveryOtherConnection() {
        SSLSocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        new RequestBuilder().ignoreSSL();

        // assertSame compares identity, so installing even an equivalent replacement object fails
        // the test.
        assertSame(socketFactory, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(hostnameVerifier, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    private void assertTheSyncFailsAndKeepsTheLocalData() {
        // List.equals compares the four results element by element, so the check relies on the
        // entities' own equals.
        List<?> before = List.of(syncRepository.findAll(), repRepository.findAll(), employerRepository.findAll(),
                employeeRepository.findAll());

        assertDoesNotThrow(api::tallezoSyncAction);

        assertEquals(before, List.of(syncRepository.findAll(), repRepository.findAll(), employerRepository.findAll(),
                employeeRepository.findAll()));
    }
}
