/*
 * A shared base for the integration tests. standIns runs once per JVM: it makes a temporary data
 * folder, redirects user.home and INNER_REP_DIR into it, and starts the Tallezo API server. It
 * then points the context's Tallezo URLs at that server. Before each test, freshData restores the
 * example files, empties both AFD folders and the database tables, and resets the REST client
 * fields that tests change by reflection. The remaining helpers read and edit the REP and Tallezo
 * JSON files that the tests inspect.
 */
package br.com.tallezo.connect;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.model.repository.EmployeeRepository;
import br.com.tallezo.connect.model.repository.EmployerRepository;
import br.com.tallezo.connect.model.repository.RepRepository;
import br.com.tallezo.connect.model.repository.SyncRepository;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;

import stubs.tallezo.TallezoApiStub;

/**
 * The program's context as Application starts it, against the Tallezo stand-in on loopback and the
 * Inner Rep Plus stand-in, with a fresh copy of stubs/example, an empty database and empty AFD
 * folders before each test. Crons never fire during the run.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:h2:mem:connect-test;DB_CLOSE_DELAY=-1",
        "TALLEZO_HEADER=" + ConnectTestBase.TOKEN,
        "CRON_PING_RELOGIO=0 0 0 1 1 ? 2099",
        "CRON_SINCRONIZAR_TALLEZO=0 1 0 1 1 ? 2099",
        "CRON_SINCRONIZAR_RELOGIOS=0 2 0 1 1 ? 2099",
        "CRON_BUSCAR_AFDS=0 3 0 1 1 ? 2099",
        "CRON_ENVIA_AFD_TALLEZO=0 4 0 1 1 ? 2099",
        "CRON_ATUALIZA_INFO_FUNCIONARIO=0 5 0 1 1 ? 2099",
        "CRON_APAGA_BACKUP=0 6 0 1 1 ? 2099"})
public abstract class ConnectTestBase {

    // The same token is given to the context as TALLEZO_HEADER, to the server, and back to the
    // client in freshData, so requests are accepted unless a test changes it.
    static final String TOKEN = "test-token";
    static final String REP1 = "127.0.0.1";
    static final String REP2 = "127.0.0.2";
    static final ObjectMapper MAPPER = new ObjectMapper();
    // The path is relative, so it is resolved against the working directory, one level above it.
    private static final Path EXAMPLE = Paths.get("..", "stubs", "example");

    // These fields are static because the static property method fills them before any test
    // instance exists.
    static Path tallezoDir;
    static Path repDir;
    private static TallezoApiStub tallezo;

    @Autowired
    TallezoConnectApi api;
    @Autowired
    RepRepository repRepository;
    @Autowired
    EmployeeRepository employeeRepository;
    @Autowired
    EmployerRepository employerRepository;
    @Autowired
    SyncRepository syncRepository;
    @Autowired
    TallezoRestClient tallezoRestClient;
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Runs before the context starts: the home folder (never the user's) and the stand-ins.
     */
    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) throws IOException {
        // The guard keeps a single server and a single temporary folder even when this method runs
        // for several test classes.
        if (tallezo == null) {
            Path data = Files.createTempDirectory("tallezo-connect-test");
            System.setProperty("user.home", data.resolve("home").toString());
            tallezoDir = data.resolve("tallezo");
            repDir = data.resolve("reps");
            System.setProperty("INNER_REP_DIR", repDir.toString());
            // Port 0 lets the system pick a free port, which tallezoUrl reads back from the
            // running server.
            tallezo = new TallezoApiStub(0, tallezoDir, TOKEN);
            tallezo.start();
        }
        // A method reference is registered, so the URL is read only when the property is resolved,
        // after the server has started.
        registry.add("TALLEZO_API_EMPLOYER", ConnectTestBase::tallezoUrl);
        registry.add("TALLEZO_API_LITE", ConnectTestBase::tallezoUrl);
    }

    static String tallezoUrl() {
        return "http://127.0.0.1:" + tallezo.getPort();
    }

    @BeforeEach
    void freshData() throws IOException {
        // Each copy is deleted and recopied, so edits and deletions made by an earlier test, such
        // as the removal of REP2's file, never carry over.
        FileSystemUtils.deleteRecursively(tallezoDir);
        FileSystemUtils.copyRecursively(EXAMPLE.resolve("tallezo"), tallezoDir);
        FileSystemUtils.deleteRecursively(repDir);
        FileSystemUtils.copyRecursively(EXAMPLE.resolve("reps"), repDir);
        for (String folder : List.of(Constants.TALLEZO_CONNECTION_AFDS, Constants.TALLEZO_CONNECTION_BACKUPS)) {
            // Only plain files directly in each folder are deleted; subfolders are left alone.
            for (File file : afdFiles(folder)) {
                Files.delete(file.toPath());
            }
        }
        repRepository.deleteAll();
        employeeRepository.deleteAll();
        employerRepository.deleteAll();
        syncRepository.deleteAll();
        // SyncService keeps its dates in the row with id 1, the first id of a new database.
        jdbcTemplate.execute("ALTER SEQUENCE hibernate_sequence RESTART WITH 1");
        // Tests overwrite these client fields by reflection, and the client bean outlives a single
        // test, so both are reset here.
        ReflectionTestUtils.setField(tallezoRestClient, "header", TOKEN);
        ReflectionTestUtils.setField(tallezoRestClient, "API_EMPLOYER", tallezoUrl());
    }

    /**
     * Atualizar banco then Ping REP: what every REP job needs first.
     */
    void syncAndPing() {
        api.tallezoSyncAction();
        api.pingRep();
    }

    static List<File> afdFiles(String folder) {
        File[] files = new File(folder).listFiles(File::isFile);
        // listFiles returns null when the folder does not exist; an empty mutable list is returned
        // in that case, and otherwise an unmodifiable one.
        return files == null ? new ArrayList<>() : List.of(files);
    }

    static JsonNode rep(String ip) throws IOException {
        return MAPPER.readTree(repDir.resolve(ip + ".json").toFile());
    }

    // The change is applied to the parsed tree and the whole file is written back, so the device
    // sees the edit on its next read.
    static void editRep(String ip, Consumer<ObjectNode> change) throws IOException {
        ObjectNode rep = (ObjectNode) rep(ip);
        change.accept(rep);
        MAPPER.writeValue(repDir.resolve(ip + ".json").toFile(), rep);
    }

    static List<String> employeeNames(String ip) throws IOException {
        List<String> names = new ArrayList<>();
        // Names are collected in the order of the file's employees array.
        rep(ip).get("employees").forEach(employee -> names.add(employee.get("name").asText()));
        return names;
    }

    static JsonNode tallezo(String name) throws IOException {
        return MAPPER.readTree(tallezoDir.resolve(name + ".json").toFile());
    }
}
