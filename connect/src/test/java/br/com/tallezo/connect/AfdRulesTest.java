/*
 * Each test drives the AFD jobs through the API against REP1's device file, then checks which AFD
 * files stay in the afds folder, which reach the backups folder, and the lastNsrSync stored for
 * REP id 1. Every test first calls syncAndPing, so the REP is registered and marked online before
 * any AFD is fetched.
 */
package br.com.tallezo.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.tallezo.connect.base.service.BaseAfdService;
import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.model.dto.StatusAndNsrDTO;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The AFD filter and the last NSR, with only REP 127.0.0.1 answering.
 */
class AfdRulesTest extends ConnectTestBase {

    @Autowired
    BaseAfdService afdService;

    /**
     * JUnit runs the base class's freshData before this method, so REP2's file is deleted from the
     * freshly copied folder and only REP1 answers.
     */
    @BeforeEach
    void onlyTheFirstRepAnswers() throws IOException {
        Files.delete(repDir.resolve(REP2 + ".json"));
    }

    @Test
    void recordsOnOrBeforeTheCutOffAndLinesThatAreNotPunchesGiveNoFile() throws IOException {
        // Index 4 is removed before index 3 so that the second removal still hits the original
        // fourth entry, not a shifted one.
        editRep(REP1, rep -> {
            ArrayNode afd = rep.withArray("afd");
            afd.remove(4);
            afd.remove(3);
            afd.set(2, TextNode.valueOf("0000000033011020200000012345678901"));
        });
        syncAndPing();

        api.getAfds();

        assertTrue(afdFiles(Constants.TALLEZO_CONNECTION_AFDS).isEmpty());
    }

    @Test
    void tallezoAnswerOnlyMovesTheLastNsrForwardAndNoPunchIsFetchedTwice() throws IOException {
        syncAndPing();
        api.getAfds();
        api.sendAfd();
        // After one fetch and one send, the stored last NSR follows the highest record the Tallezo
        // answer confirmed.
        assertEquals(5, lastNsrSync());

        // A second fetch after the send must find nothing new, so no punch is written to a file
        // twice.
        api.getAfds();
        assertTrue(afdFiles(Constants.TALLEZO_CONNECTION_AFDS).isEmpty());

        // This file holds a record that was already sent; sending it moves the file to backups
        // (two files in all) but must not lower lastNsrSync below 5.
        Files.writeString(Paths.get(Constants.TALLEZO_CONNECTION_AFDS, "AFD_1_20261201000000.txt"),
                "SERIAL_NUMBER:00014003750000001\n" + rep(REP1).at("/afd/3").asText());
        api.sendAfd();
        assertEquals(2, afdFiles(Constants.TALLEZO_CONNECTION_BACKUPS).size());
        assertEquals(5, lastNsrSync());
    }

    @Test
    void aFailedSendLeavesTheFileInTheAfdFolderForTheNextRun() {
        syncAndPing();
        api.getAfds();
        // A wrong header makes the send fail, so the file must stay in the afds folder and
        // lastNsrSync must stay 0 until the header is restored.
        ReflectionTestUtils.setField(tallezoRestClient, "header", "wrong");

        api.sendAfd();
        assertEquals(1, afdFiles(Constants.TALLEZO_CONNECTION_AFDS).size());
        assertEquals(0, lastNsrSync());

        ReflectionTestUtils.setField(tallezoRestClient, "header", TOKEN);
        api.sendAfd();
        assertTrue(afdFiles(Constants.TALLEZO_CONNECTION_AFDS).isEmpty());
        assertEquals(5, lastNsrSync());
    }

    @Test
    void aSendWithNoAnswerFailsTheRunAndTheOtherFilesAreStillSent() throws IOException {
        syncAndPing();
        api.getAfds();
        String unanswered = "AFD_1_20261201000000.txt";
        Files.writeString(Paths.get(Constants.TALLEZO_CONNECTION_AFDS, unanswered),
                "SERIAL_NUMBER:00014003750000001\n" + rep(REP1).at("/afd/3").asText());
        // The replacement client answers null only for the named file and passes every other file
        // to the real client, so one failure sits beside normal sends.
        ReflectionTestUtils.setField(afdService, "tallezoRestClient", new TallezoRestClient() {
            @Override
            public StatusAndNsrDTO sendAfd(File file) {
                return unanswered.equals(file.getName()) ? null : tallezoRestClient.sendAfd(file);
            }
        });
        try {
            assertFalse(afdService.sendAfds().isSuccess());
        } finally {
            ReflectionTestUtils.setField(afdService, "tallezoRestClient", tallezoRestClient);
        }
        assertEquals(List.of(new File(Constants.TALLEZO_CONNECTION_AFDS, unanswered)),
                afdFiles(Constants.TALLEZO_CONNECTION_AFDS));
        assertEquals(1, afdFiles(Constants.TALLEZO_CONNECTION_BACKUPS).size());
    }

    private int lastNsrSync() {
        // orElseThrow makes the test fail if no REP with id 1 was stored.
        return repRepository.findById(1L).orElseThrow().getLastNsrSync();
    }
}
