/*
 * Stand-in for the Inner Rep Plus SDK (ProgID Sdk_Inner_Rep.InnerRepPlusSDK) and the REPs it
 * reaches, a device these machines lack. Each REP is the file <ip>.json in the folder named by
 * INNER_REP_DIR (system property or environment); an IP without a file does not answer. A REP
 * writes every change it receives back into its file. What the SDK keeps per component (the
 * parameters, the list being built or read, the read position, the PIS format) stays in this
 * object. Only the calls the program makes are here.
 */
package stubs.innerrep;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class InnerRepPlusSdk {

    private static final int SUCCESS = 0;
    private static final int ERROR = 1;
    private static final int STATUS_WITH_RECORD = 2;
    private static final int STATUS_LAST_RECORD = 3;
    private static final int STATUS_NO_RECORD = 4;
    private static final String IP = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)";
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    /**
     * What a REP holds: device data, punches as AFD lines, employer, employees and fingerprints
     * (template and template2) by PIS.
     */
    public static class Rep {
        public String serialNumber;
        public String firmware;
        public String biometricModel;
        public String publicKey;
        public String password;
        public List<String> afd = new ArrayList<>();
        public Map<String, String> employer = new LinkedHashMap<>();
        public List<Employee> employees = new ArrayList<>();
        public Map<String, List<String>> fingerprints = new LinkedHashMap<>();
    }

    public static class Employee {
        public String name;
        public String nickname;
        public String pis;
        public String password;
        public String bars;
        public String rfid;
        public String keyboard;
    }

    private String ip;
    private Rep info;
    private String record;
    private int readStatus;
    private final Map<String, String> employer = new LinkedHashMap<>();
    private List<Employee> employees = new ArrayList<>();
    private Employee employee;
    private List<Integer> results = new ArrayList<>();
    private int result;
    private List<String[]> bio = new ArrayList<>();
    private String[] bioEntry;
    private String pis;
    private boolean pis12;

    public int definirParametrosComunicacao(String login, String ip, String password, int mode) {
        if (ip == null || !ip.matches(IP)) {
            return 1; // ERRO_IP
        }
        this.ip = ip;
        Rep rep = load();
        if (rep != null && rep.password != null && !rep.password.isEmpty() && !rep.password.equals(password)) {
            this.ip = null;
            return 2; // ERRO_CHAVE_COMUNICACAO
        }
        return SUCCESS;
    }

    public int solicitarInformacoesRep() {
        info = load();
        return info == null ? ERROR : SUCCESS;
    }

    public String lerVersaoFirmware() {
        return info.firmware;
    }

    public String lerModeloBiometrico() {
        return info.biometricModel;
    }

    public String lerNumSerieRep() {
        return info.serialNumber;
    }

    public int solicitarChavePublica() {
        return solicitarInformacoesRep();
    }

    public String lerChavePublica() {
        return info == null ? "" : info.publicKey;
    }

    /**
     * Selects the punch of that NSR; the status tells whether later ones follow.
     */
    public int solicitarRegistroNsr(int nsr) {
        return read(rep -> {
            record = null;
            boolean more = false;
            for (String line : rep.afd) {
                int lineNsr = Integer.parseInt(line.substring(0, 9));
                if (lineNsr == nsr) {
                    record = line;
                }
                more |= lineNsr > nsr;
            }
            readStatus = record == null ? STATUS_NO_RECORD : more ? STATUS_WITH_RECORD : STATUS_LAST_RECORD;
        });
    }

    public int lerStatusColeta() {
        return readStatus;
    }

    public String lerRegistroLinha() {
        return record;
    }

    public void finalizarLeitura() {
        record = null;
    }

    public void definirLocal(String local) {
        employer.put("local", local);
    }

    public void definirEmpregador(String name, String document, String cei, int type) {
        employer.put("name", name);
        employer.put("document", document);
        employer.put("cei", cei);
        employer.put("type", String.valueOf(type));
    }

    public int enviarEmpregador() {
        return update(rep -> rep.employer = new LinkedHashMap<>(employer));
    }

    public int solicitarListaEmpregados() {
        return read(rep -> employees = rep.employees);
    }

    public int lerQtdeEmpregados() {
        return employees.size();
    }

    public void formatarPis12Digitos(boolean pis12) {
        this.pis12 = pis12;
    }

    public int lerPosicaoEmpregado(int position) {
        if (position < 0 || position >= employees.size()) {
            return ERROR;
        }
        employee = employees.get(position);
        pis = employee.pis;
        return SUCCESS;
    }

    public String lerNome() {
        return employee.name;
    }

    public String lerNomeExibicao() {
        return employee.nickname;
    }

    public String lerPis() {
        return pis12 && pis.length() == 11 ? "0" + pis : pis;
    }

    public String lerSenha() {
        return employee.password;
    }

    public String lerCartaoBarras() {
        return employee.bars;
    }

    public String lerCartaoProx() {
        return employee.rfid;
    }

    public String lerTeclado() {
        return employee.keyboard;
    }

    public void inicializarListaEmpregados() {
        employees = new ArrayList<>();
    }

    public int incluirEmpregadosLista(String name, String pis, String bars, String rfid, String keyboard,
                                      String nickname, String password, boolean update) {
        if (name == null || name.isBlank()) {
            return 1; // ERRO_NOME
        }
        if (!validPis(pis)) {
            return 2; // ERRO_PIS
        }
        Employee added = new Employee();
        added.name = name;
        added.pis = pis;
        added.bars = bars;
        added.rfid = rfid;
        added.keyboard = keyboard;
        added.nickname = nickname;
        added.password = password;
        employees.add(added);
        return SUCCESS;
    }

    /**
     * An employee whose PIS is already on the REP replaces the stored one (status 1, altered);
     * any other is added (status 0, included).
     */
    public int enviarListaIndividualEmpregados() {
        results = new ArrayList<>();
        return update(rep -> employees.forEach(sent -> {
            boolean present = rep.employees.removeIf(stored -> samePis(stored.pis, sent.pis));
            rep.employees.add(sent);
            results.add(present ? 1 : 0);
        }));
    }

    public int incluirPisEmpregadoListaExclusao(String pis) {
        if (!validPis(pis)) {
            return 2; // ERRO_PIS
        }
        Employee excluded = new Employee();
        excluded.pis = pis;
        employees.add(excluded);
        return SUCCESS;
    }

    /**
     * Removes each listed employee and their fingerprints: status 0 when removed, 1 when absent.
     */
    public int enviarListaExclusaoEmpregados() {
        results = new ArrayList<>();
        return update(rep -> employees.forEach(sent -> {
            boolean removed = rep.employees.removeIf(stored -> samePis(stored.pis, sent.pis));
            rep.fingerprints.keySet().removeIf(stored -> samePis(stored, sent.pis));
            results.add(removed ? 0 : 1);
        }));
    }

    public int lerQuantidade() {
        return results.size();
    }

    public int lerResultado(int position) {
        result = results.get(position);
        return SUCCESS;
    }

    public int lerStatus() {
        return result;
    }

    public void inicializarListaBio() {
        bio = new ArrayList<>();
    }

    public int incluirEmpregadoListaBioDuasDigitais(String pis, String template, String template2) {
        if (!validPis(pis)) {
            return 1; // ERRO_PIS
        }
        bio.add(new String[] {pis, template, template2});
        return SUCCESS;
    }

    public int incluirEmpregadoListaBioLCDuasDigitais(String pis, String template, String template2) {
        return incluirEmpregadoListaBioDuasDigitais(pis, template, template2);
    }

    public int incluirEmpregadoListaBioLMDuasDigitais(String pis, String template, String template2) {
        return incluirEmpregadoListaBioDuasDigitais(pis, template, template2);
    }

    public int lerQtdeListaBio() {
        return bio.size();
    }

    public int enviarListaBioEmpregados() {
        return update(rep -> bio.forEach(entry -> {
            rep.fingerprints.keySet().removeIf(stored -> samePis(stored, entry[0]));
            rep.fingerprints.put(entry[0], Arrays.asList(entry[1], entry[2]));
        }));
    }

    /**
     * Fills the list with the PIS of every employee that has fingerprints on the REP.
     */
    public int solicitarListaBioEmpregados() {
        return read(rep -> {
            bio = new ArrayList<>();
            rep.fingerprints.keySet().forEach(stored -> bio.add(new String[] {stored, null, null}));
        });
    }

    public int lerPosicaoListaBio(int position) {
        if (position < 0 || position >= bio.size()) {
            return ERROR;
        }
        bioEntry = bio.get(position);
        pis = bioEntry[0];
        return SUCCESS;
    }

    public int incluirPisEmpregadoListaBio(String pis) {
        if (!validPis(pis)) {
            return 1; // ERRO_PIS
        }
        bio.add(new String[] {pis, null, null});
        return SUCCESS;
    }

    /**
     * Refills the list with the templates of the listed PIS; one without fingerprints drops out.
     */
    public int solicitarTemplatesListaBio() {
        return read(rep -> {
            List<String[]> found = new ArrayList<>();
            bio.forEach(entry -> rep.fingerprints.forEach((stored, templates) -> {
                if (samePis(stored, entry[0])) {
                    found.add(new String[] {stored, templates.get(0), templates.get(1)});
                }
            }));
            bio = found;
        });
    }

    public String lerTemplate() {
        return bioEntry[1];
    }

    public String lerTemplate2() {
        return bioEntry[2];
    }

    private static boolean validPis(String pis) {
        return pis != null && pis.matches("\\d{11,12}");
    }

    /**
     * The REP keeps a PIS as it was sent; an 11-digit PIS and its 12-digit form are the same.
     */
    private static boolean samePis(String first, String second) {
        return first != null && second != null && first.replaceFirst("^0+", "").equals(second.replaceFirst("^0+", ""));
    }

    private File file() {
        String dir = System.getProperty("INNER_REP_DIR", System.getenv("INNER_REP_DIR"));
        return dir == null || ip == null ? null : new File(dir, ip + ".json");
    }

    private Object lock() {
        return LOCKS.computeIfAbsent(String.valueOf(ip), key -> new Object());
    }

    /**
     * The REP at the configured IP, or null when none answers there.
     */
    private Rep load() {
        File file = file();
        synchronized (lock()) {
            try {
                return file != null && file.isFile() ? MAPPER.readValue(file, Rep.class) : null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Reads from the REP: SUCCESS, or ERROR when no REP answers.
     */
    private int read(Consumer<Rep> reading) {
        Rep rep = load();
        if (rep == null) {
            return ERROR;
        }
        reading.accept(rep);
        return SUCCESS;
    }

    /**
     * Applies the change to the REP and writes it back: SUCCESS, or ERROR when no REP answers.
     */
    private int update(Consumer<Rep> change) {
        synchronized (lock()) {
            Rep rep = load();
            if (rep == null) {
                return ERROR;
            }
            change.accept(rep);
            try {
                MAPPER.writeValue(file(), rep);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return SUCCESS;
        }
    }
}
