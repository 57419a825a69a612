package br.com.tallezo.connect.topdata.service;

import br.com.tallezo.connect.Constants;
import br.com.tallezo.connect.base.service.BaseAfdService;
import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.model.dto.StatusAndNsrDTO;
import br.com.tallezo.connect.model.dto.StatusSyncDTO;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.service.RepService;
import br.com.tallezo.connect.topdata.client.TopdataRepPlusClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Classe responsável por consumir os serviços do REP.
 *
 */

@Service
public class AfdService implements BaseAfdService {

    /**
     * Service that pulls AFD text from each REP, keeps only matching records newer than a fixed
     * cutoff, writes them to the AFD folder, sends the files to Tallezo, and prunes the backup
     * folder.
     */
    private static final Logger log = LoggerFactory.getLogger(AfdService.class);

    private static final String SUCCESS = "Sucesso!";
    /**
     * Matches nine digits, a literal 3, a twelve-digit timestamp in ddMMyyyyHHmm form (group 2),
     * then 11 or 12 digits. The character classes only bound each digit pair, so a day such as 39
     * still matches.
     */
    private static final String REGEX = "(\\d{9})3([0-3]\\d[0-1]\\d20[1-2]\\d[0-2]\\d[0-5]\\d)(\\d{11,12})";
    private static final int GROUP_DATA = 2;

    @Autowired
    private TallezoRestClient tallezoRestClient;
    @Autowired
    private RepService repService;
    @Autowired
    private TopdataRepPlusClient client;

    /**
     * Metodo responsável por captar o REP ou Lista de REPs e solicitar seu AFD e chama o metodo para
     * Salva-los em pasta.
     * Usa uma Thread por REP no "Executors.newFixedThreadPool(reps.size())".
     *
     * @param all Boolean
     * @return StatusSyncDTO, variavel que retorna o status da solicitação do AFD
     */
    @Override
    public StatusSyncDTO getAfds(boolean all) {
        // This check must come before the pool is built, because newFixedThreadPool rejects a size
        // of zero.
        List<RepEntity> reps = repService.getRepository().findAllWithoutTokenAndOnline();
        if (CollectionUtils.isEmpty(reps)) {
            return StatusSyncDTO.builder().message("Lista de REPs esta vazia!").build();
        }
        log.info("Foram encontrados " + reps.size() + " relogios");
        log.info("Percorrendo lista de REPs...");
        /** Define status padrão */
        final StatusSyncDTO status = StatusSyncDTO.builder().success(true).message(SUCCESS).build();
        // One thread per REP, so every REP is queried at the same time. All workers share the one
        // status object; any failing REP sets success to false, and the message holds whichever
        // failure wrote last.
        ExecutorService executor = Executors.newFixedThreadPool(reps.size());
        for (RepEntity rep : reps) {
            Runnable worker = () -> {
                log.info(Thread.currentThread().getName() + " (Start) message = " + rep.getIp());
                getAfd(all,status,rep);
                log.info(Thread.currentThread().getName() + " (End) message = " + rep.getIp());
            };
            executor.execute(worker);
        }
        executor.shutdown();
        // Blocks until every worker has finished, so the returned status reflects all REPs.
        while (!executor.isTerminated()) {
        }
        log.info("Finished all threads");
        return status;
    }

    /**
     * Metodo responsável por solicitar o AFD no REP, caso o parâmetro <allAFD> seja 'true'
     * ele irá retornar o AFD completo, com todos os registros. Senão ele irá retornar o AFD
     * a partir do NSR definido no atributo 'lastNsrSync'.
     *
     * @param allAFD boolean
     * @param status StatusSyncDTO
     * @param rep    RepEntity
     */
    private void getAfd(boolean allAFD, final StatusSyncDTO status, RepEntity rep) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The REP id must stay the second underscore-separated part of the name, because
            // sendAfds reads it back with split("_")[1]. For example,
            // "AFD_42_<yyyyMMddHHmmss>.txt" gives 42.
            String path = Constants.TALLEZO_CONNECTION_AFDS + "AFD_" + rep.getId() + "_"
                    + sdf.format(new Date()) + ".txt";
            if (StringUtils.isEmpty(rep.getIp())) {
                log.info("REP esta sem IP Preenchido:" + rep.toString());
                return;
            }
            log.info("Buscando AFDs...");
            // Coleta AFD no REP
            String afd;
            if (allAFD) {
                afd = client.getFullAfd(rep);
            } else {
                afd = client.getAfd(rep, rep.getLastNsrSync());
            }
            if (StringUtils.isEmpty(afd)) {
                log.error("AFD em branco");
                return;
            }
            // The cutoff is parsed with the same ddMMyyyyHHmm pattern as the matched dates. Only
            // records strictly after it are kept.
            Date checkDate = tryParseDate("011020200000");
            StringBuilder afdt = new StringBuilder();
            Pattern pattern = Pattern.compile(REGEX, Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(afd);
            log.info("Buscando pontos a partir de uma data...");
            while (matcher.find()) {
                // Lenient SimpleDateFormat parsing is the default, so out-of-range values such as
                // day 39 roll over into a later date instead of failing. Null is returned only for
                // blank or unparseable text.
                Date data = tryParseDate(matcher.group(GROUP_DATA));
                assert data != null;
                if (data.after(checkDate)) {
                    afdt.append(matcher.group()).append("\n");
                }
            }
            // No file is written and the REP is not saved when no record passes the cutoff.
            if (StringUtils.isEmpty(afdt.toString())) {
                log.error("Nenhum ponto encontrado a partir da data 01/10/2020!!");
                return;
            }
            log.info("Criando arquivo no caminho " + path);
            writeAfdFile(status, rep.getSerialNumber(), afdt.toString(), path);
            log.info("Salvando data do AFD local");
            // localAfdDate is set only after writeAfdFile returns. That method catches its own
            // IOException, so it never stops this step.
            rep.setLocalAfdDate(new Date());
            repService.save(rep);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            status.setSuccess(false);
            status.setMessage("Error " + e.getMessage());
        }
    }

    /**
     * Metodo que salva o arquivo AFD na pasta.
     *
     * @param status       StatusSyncDTO
     * @param serialNumber String
     * @param afd          String
     * @param path         String
     */
    private void writeAfdFile(StatusSyncDTO status, String serialNumber, String afd, final String path) {
        // FileWriter replaces any existing file at this path. The file is one SERIAL_NUMBER header
        // line followed by the kept records.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(path))) {
            bw.write("SERIAL_NUMBER:" + serialNumber);
            bw.newLine();
            bw.write(afd);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            status.setSuccess(false);
            status.setMessage("IOException " + e.getMessage());
        }
    }

    /**
     * Metodo que envia os arquivos AFD ao Tallezo, move-os para o backup e atualiza o ultimo NSR enviado.
     *
     * @return StatusSyncDTO
     */
    @Override
    public StatusSyncDTO sendAfds() {
        final StatusSyncDTO status = StatusSyncDTO.builder().message(SUCCESS).success(true).build();
        try {
            File pathFile = new File(Constants.TALLEZO_CONNECTION_AFDS);
            // listFiles returns null when the folder is missing or unreadable. ArrayUtils.isEmpty
            // treats that the same as an empty folder.
            File[] files = pathFile.listFiles(File::isFile);
            if (ArrayUtils.isEmpty(files)) {
                return StatusSyncDTO.builder().message("lista de arquivos vazia!!").build();
            }
            for (File file : files) {
                // Oversized files are only skipped. They stay in the folder and are seen again on
                // every run.
                if (file.length() > 900000) {
                    log.warn("Não é possivel enviar " + file.getName() + ", arquivo muito grande");
                    continue;
                }
                StatusAndNsrDTO response = tallezoRestClient.sendAfd(file);
                // A file is moved to backup only after a successful send. A failed send leaves it
                // in place, so the next run retries it.
                if (response != null && response.isSuccess()) {
                    try {
                        log.info("Envio de AFDs com sucesso!");
                        log.info("Movendo para Backup: " + file.getName());
                        // The move comes before the REP update. If the move throws, the REP is not
                        // touched and the file stays in the folder.
                        Files.move(Paths.get(file.getPath()), Paths.get(Constants.TALLEZO_CONNECTION_BACKUPS + file.getName()));
                        Long code = Long.valueOf(file.getName().split("_")[1]);
                        RepEntity rep = repService.getById(code);
                        log.info("Atualizando ultimo NSR enviado");
                        // lastNsrSync only moves forward. remoteAfdDate is set on every successful
                        // send, even when the NSR is unchanged.
                        if (updateLastNsr(response, rep)) {
                            rep.setLastNsrSync(response.getLastSuccessNsr());
                        }
                        rep.setRemoteAfdDate(new Date());
                        repService.save(rep);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        status.setSuccess(false);
                        status.setMessage("Falha ao mover arquivo!!");
                    }
                } else {
                    status.setSuccess(false);
                    status.setMessage("Falha ao enviar AFD ou " + " arquivo em BRANCO!!");
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            log.info("Pasta sem arquivo!!");
            status.setSuccess(false);
            status.setMessage("Error " + e.getMessage());
        }
        return status;
    }

    /**
     * Metodo que verifica se o NSR recebido é maior que o NSR atual do REP.
     *
     * @param response
     * @param rep
     * @return boolean
     */
    private boolean updateLastNsr(final StatusAndNsrDTO response, final RepEntity rep) {
        if (response == null || response.getLastSuccessNsr() == null) {
            return false;
        }
        // Stored 100 with response 120 gives true. A response of 90 or 100 gives false, so the
        // value never goes backwards.
        return rep.getLastNsrSync() < response.getLastSuccessNsr();
    }

    /**
     * Metodo que apaga todos os arquivos que possuem mais de 5 dias.
     */
    @Override
    public StatusSyncDTO eraseBackup() {
        try {
            File pathFile = new File(Constants.TALLEZO_CONNECTION_BACKUPS);
            File[] files = pathFile.listFiles(File::isFile);
            if (ArrayUtils.isEmpty(files)) {
                return StatusSyncDTO.builder().message("lista de arquivos vazia!!").build();
            }
            for (File file : files) {
                Date dateFile = new Date(file.lastModified());
                long diffInMillis = (new Date()).getTime() - dateFile.getTime();
                // The conversion truncates to whole days. A file 5 days and 23 hours old gives 5
                // and is kept, so deletion starts at 6 full days.
                int diffInDays = (int) TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
                if (diffInDays > 5) {
                    log.info("Documento tem mais de 5 dias");
                    // A failed delete is only logged. The file stays and is tried again on the
                    // next run.
                    log.info(file.delete() ? "Arquivo Deletado" : "Falha ao tentar Deletar Arquivo!");
                    continue;
                }
                log.info("Documento tem menos de 5 dias");
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return StatusSyncDTO.builder().message("Error: " + e.getMessage()).build();
        }
        return StatusSyncDTO.builder().success(true).message(SUCCESS).build();
    }

    /**
     * Metodo que realiza a conversão da String Data encontrada pelo regex para a tipagem
     * dessa mesma data. Converte a partir do formato 'ddMMyyyyHHmm'
     *
     * @param value String
     * @return Date
     */
    private static Date tryParseDate(String value) {
        if (org.apache.commons.lang.StringUtils.isNotBlank(value)) {
            try {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe, and this runs on the pool threads.
                return new SimpleDateFormat("ddMMyyyyHHmm").parse(value);
            } catch (ParseException e) {
                log.error("Fail on Date parse!");
                return null;
            }
        }

        return null;
    }

    public TallezoRestClient getTallezoRestClient() {
        return tallezoRestClient;
    }

    public RepService getRepService() {
        return repService;
    }

    public TopdataRepPlusClient getClient() {
        return client;
    }

}
