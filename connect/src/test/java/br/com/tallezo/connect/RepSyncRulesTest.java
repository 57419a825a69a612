/*
 * Tests two rules of repsSync, using REP files written by a local sync and ping: an employee fired
 * and then readmitted stays on the REP, and a password longer than four characters is sent with
 * only its first four.
 */
package br.com.tallezo.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.tallezo.connect.model.entity.EmployeeEntity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Atualizar relógios: which employees are added, and what is sent.
 */
class RepSyncRulesTest extends ConnectTestBase {

    @Test
    void aFiredEmployeeReadmittedUnderTheSamePisStaysOnTheRep() throws IOException {
        ArrayNode employees = (ArrayNode) tallezo("employees");
        // An active record with code 4 is written beside the fired one before the sync reads the
        // file.
        employees.addObject().put("code", 4).put("name", "Carla Dias").put("pis", "11122233344").put("demitido", false);
        MAPPER.writeValue(tallezoDir.resolve("employees.json").toFile(), employees);
        syncAndPing();

        api.repsSync();

        assertTrue(employeeNames(REP2).contains("Carla Dias"));
    }

    @Test
    void aPasswordOverFourCharactersIsCutToFour() throws IOException {
        api.tallezoSyncAction();
        EmployeeEntity ana = employeeRepository.findById(1L).orElseThrow();
        ana.setPassword("123456");
        employeeRepository.save(ana);
        // pingRep is called alone rather than syncAndPing, so no sync runs after the password
        // edit.
        api.pingRep();

        api.repsSync();

        for (JsonNode employee : rep(REP1).get("employees")) {
            if ("Ana Souza".equals(employee.get("name").asText())) {
                assertEquals("1234", employee.get("password").asText());
                // Returning here ends the test once she is found; leaving the loop means she was
                // never sent.
                return;
            }
        }
        throw new AssertionError("Ana Souza is not on the REP");
    }
}
