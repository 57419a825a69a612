/*
 * Runs each scheduled job once through its API method against simulated REPs and a simulated
 * Tallezo, then checks the local tables, the REP files and the files Tallezo received. Most tests
 * first call syncAndPing, so reps, employer and employees are stored and each REP has a status
 * before the job under test runs.
 */
package br.com.tallezo.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.model.entity.SyncEntity;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * One test a job, through the calls the menu and the Quartz jobs make.
 */
class JobsTest extends ConnectTestBase {

    @Test
    void atualizarBancoStoresRepsEmployerAndEmployeesAndSetsTheSyncDates() {
        // The expected data is two REPs at ids 1 and 2, one employer, three employees, and
        // employee 3 marked fired.
        api.tallezoSyncAction();

        assertEquals(REP1, repRepository.findById(1L).orElseThrow().getIp());
        assertEquals(REP2, repRepository.findById(2L).orElseThrow().getIp());
        assertEquals("Padaria Exemplo Ltda", employerRepository.findById(1L).orElseThrow().getName());
        assertEquals(3, employeeRepository.count());
        assertTrue(employeeRepository.findById(3L).orElseThrow().isFired());
        SyncEntity sync = syncRepository.findAll().get(0);
        assertNotNull(sync.getRepSyncDate());
        assertNotNull(sync.getEmployerSyncDate());
        assertNotNull(sync.getEmployeesSyncDate());
    }

    @Test
    void pingMarksTheReachableRepOnlineTheOtherOfflineAndReportsBoth() throws IOException {
        // Without its file, REP2 cannot answer the ping, and the test expects that to become
        // offline status.
        Files.delete(repDir.resolve(REP2 + ".json"));

        syncAndPing();

        RepEntity online = repRepository.findById(1L).orElseThrow();
        assertTrue(online.isStatus());
        assertEquals("00014003750000001", online.getSerialNumber());
        assertEquals("2.4.1", online.getFwVersion());
        assertEquals("LC", online.getBiometricModel());
        assertEquals(rep(REP1).get("publicKey").asText(), online.getPublicKey());
        assertFalse(repRepository.findById(2L).orElseThrow().isStatus());
        // Index 0 reports REP1 and index 1 reports REP2, so the order of the watch reports follows
        // the REP ids.
        JsonNode watchs = tallezo("watchs");
        assertEquals("REP online", watchs.get(0).at("/lastStatus/message").asText());
        assertEquals("00014003750000001", watchs.get(0).at("/lastStatus/serialNumber").asText());
        assertEquals("REP offline", watchs.get(1).at("/lastStatus/message").asText());
    }

    @Test
    void atualizarRelogiosSendsEmployerAndEmployeesAndRemovesTheFiredOne() throws IOException {
        syncAndPing();
        api.repsSync();

        for (String ip : List.of(REP1, REP2)) {
            assertEquals("12345678000190", rep(ip).at("/employer/document").asText());
            assertTrue(employeeNames(ip).containsAll(List.of("Ana Souza", "Bruno Lima")));
        }
        assertFalse(employeeNames(REP2).contains("Carla Dias"));
        // A fired employee who is not on the REP goes through add, as the code states.
        assertTrue(employeeNames(REP1).contains("Carla Dias"));
    }

    @Test
    void enviarAfdsSendsThePunchesAfterTheCutOffAndKeepsTheLastNsr() throws IOException {
        syncAndPing();
        api.getAfds();
        api.sendAfd();

        String received = Files.readString(tallezoDir.resolve("afd.txt"));
        // REP1's AFD entries 0 and 1 are expected to be absent, and entries 2 to 4 must arrive in
        // order right after the serial header.
        assertTrue(received.contains("SERIAL_NUMBER:00014003750000001" + rep(REP1).at("/afd/2").asText()
                + rep(REP1).at("/afd/3").asText() + rep(REP1).at("/afd/4").asText() + System.lineSeparator()));
        assertTrue(received.contains("SERIAL_NUMBER:00014003750000002" + rep(REP2).at("/afd/0").asText()));
        // A successful upload moves each file to the backup folder, so the AFD folder empties and
        // the backups hold one file per REP.
        assertTrue(afdFiles(Constants.TALLEZO_CONNECTION_AFDS).isEmpty());
        assertEquals(2, afdFiles(Constants.TALLEZO_CONNECTION_BACKUPS).size());
        // sendAfds raises lastNsrSync only when the NSR Tallezo reports is greater than the stored
        // one, so these are the NSRs the simulated Tallezo returns.
        assertEquals(5, repRepository.findById(1L).orElseThrow().getLastNsrSync());
        assertEquals(2, repRepository.findById(2L).orElseThrow().getLastNsrSync());
    }

    @Test
    void coletarBiometriaStoresTheRepTemplatesLocallyAndInTallezo() throws IOException {
        syncAndPing();
        api.getEmployees();

        // Fingerprints are keyed by PIS; entries 0 and 1 are expected as template and template2.
        JsonNode fingerprints = rep(REP1).at("/fingerprints/12345678901");
        EmployeeEntity ana = employeeRepository.findById(1L).orElseThrow();
        assertEquals(fingerprints.get(0).asText(), ana.getTemplate());
        assertEquals(fingerprints.get(1).asText(), ana.getTemplate2());
        assertEquals(fingerprints.get(1).asText(), tallezo("employees").get(0).get("template2").asText());
        assertNotNull(employeeRepository.findById(2L).orElseThrow().getTemplate());
    }

    @Test
    void backupsOlderThanFiveDaysAreDeletedAndNewerOnesKept() throws IOException {
        File old = new File(Constants.TALLEZO_CONNECTION_BACKUPS, "AFD_1_20200101000000.txt");
        File recent = new File(Constants.TALLEZO_CONNECTION_BACKUPS, "AFD_1_20200102000000.txt");
        Files.writeString(old.toPath(), "SERIAL_NUMBER:1");
        Files.writeString(recent.toPath(), "SERIAL_NUMBER:1");
        // Age is taken from lastModified, not from the timestamp in the name. eraseBackup
        // truncates the age to whole days and deletes above 5, so the 7-day file is deleted and
        // the 4-day file kept.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7));
        recent.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));

        api.eraseBackups();

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
