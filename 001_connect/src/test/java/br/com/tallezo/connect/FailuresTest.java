package br.com.tallezo.connect;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Tallezo refusing or unreachable, and a REP refusing the communication password.
 */
class FailuresTest extends ConnectTestBase {

    @Test
    void aWrongTallezoHeaderFailsTheSyncAndKeepsTheLocalData() {
        api.tallezoSyncAction();
        ReflectionTestUtils.setField(tallezoRestClient, "header", "wrong");

        assertTheSyncFailsAndKeepsTheLocalData();
    }

    @Test
    void tallezoDownFailsTheSyncAndKeepsTheLocalData() {
        api.tallezoSyncAction();
        ReflectionTestUtils.setField(tallezoRestClient, "API_EMPLOYER", "http://127.0.0.1:1");

        assertTheSyncFailsAndKeepsTheLocalData();
    }

    @Test
    void aRepWithAWrongPasswordIsMarkedOfflineAndGetsNothing() throws IOException {
        editRep(REP1, rep -> rep.put("password", "9999"));
        JsonNode before = rep(REP1);
        syncAndPing();

        api.repsSync();

        assertFalse(repRepository.findById(1L).orElseThrow().isStatus());
        assertTrue(repRepository.findById(2L).orElseThrow().isStatus());
        assertEquals(before, rep(REP1));
    }

    private void assertTheSyncFailsAndKeepsTheLocalData() {
        List<?> before = List.of(syncRepository.findAll(), repRepository.findAll(), employerRepository.findAll(),
                employeeRepository.findAll());

        assertDoesNotThrow(api::tallezoSyncAction);

        assertEquals(before, List.of(syncRepository.findAll(), repRepository.findAll(), employerRepository.findAll(),
                employeeRepository.findAll()));
    }
}
