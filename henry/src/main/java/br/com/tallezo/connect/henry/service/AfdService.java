/*
 * Pulls clock records from each REP, keeps those after a fixed cutoff and writes them to local AFD
 * files; it later uploads those files to the Tallezo server, moves sent files to a backup folder
 * and deletes backups after five days. getAfds calls getAfd once per REP, which reads from the
 * REP's lastNsrSync in steps of 10, filters the lines and writes a file named with the REP id.
 * sendAfds uploads each file, reads the id back from the file name and raises lastNsrSync when the
 * server reports a higher NSR. The two flows are linked only through RepEntity's lastNsrSync and
 * the file-name layout.
 */
package br.com.tallezo.connect.henry.service;

import br.com.tallezo.connect.Constants;
import br.com.tallezo.connect.base.service.BaseAfdService;
import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.henry.client.HenryManagerService;
import br.com.tallezo.connect.henry.client.HenryRestClient;
import br.com.tallezo.connect.model.dto.StatusAndNsrDTO;
import br.com.tallezo.connect.model.dto.StatusSyncDTO;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.service.RepService;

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
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AfdService implements BaseAfdService {

    private final static Logger log = LoggerFactory.getLogger(AfdService.class);
    private final static String SUCCESS = "Sucesso!";
    /**
     * Nine digits, a literal 3, a twelve-digit day-month-year-hour-minute stamp with the year
     * limited to 2010 through 2029, then 11 or 12 digits.
     */
    private final static String REGEX = "(\\d{9})3([0-3]\\d[0-1]\\d20[1-2]\\d[0-2]\\d[0-5]\\d)(\\d{11,12})";
    /**
     * Index of the capture group that holds the twelve-digit stamp.
     */
    private final static int GROUP_DATA = 2;

    @Autowired
    private TallezoRestClient tallezoRestClient;

    @Autowired
    private RepService repService;

    @Autowired
    private HenryRestClient client;

    /**
     * One status is shared by all files; each failure sets success to false and overwrites the
     * message, so the last failing file decides the text.
     */
    @Override
    public StatusSyncDTO sendAfds() {
        StatusSyncDTO status = StatusSyncDTO.builder().message(SUCCESS).success(true).build();
        try {
            File pathFile = new File(Constants.TALLEZO_CONNECTION_AFDS);
            // listFiles returns null when the folder is missing, and ArrayUtils.isEmpty treats
            // that like an empty array.
            File[] files = pathFile.listFiles(File::isFile);

            //Verificando se a lista possui conteudo
            if (ArrayUtils.isEmpty(files)) return StatusSyncDTO.builder().message("lista de arquivos vazia!").build();

            for (File file : files) {
                // Files over 900000 bytes are only logged; they stay in the folder, are retried on
                // every call and do not mark the status as failed.
                if (file.length() > 900000) {
                    log.warn("Não é possivel enviar " + file.getName() + ", arquivo muito grande");
                } else {
                    StatusAndNsrDTO response = this.tallezoRestClient.sendAfd(file);
                    if (response != null && response.isSuccess()) {
                        try {
                            log.info("Envio de AFDs com sucesso!");
                            log.info("Movendo para Backup: " + file.getName());
                            // The file name is appended directly, so the backup constant must end
                            // with a separator; if a file with that name already exists there,
                            // Files.move throws into the catch below.
                            Files.move(Paths.get(file.getPath()),
                                    Paths.get(Constants.TALLEZO_CONNECTION_BACKUPS + file.getName()));

                            //Atrelar data do Rep e nsr à entidade REP
                            Long code = Long.valueOf(file.getName().split("_")[1]);
                            // The id is the second underscore-separated part of the name, so
                            // AFD_42_<stamp>.txt gives 42; the move has already happened, so a
                            // failure from here on still leaves the file in backup.
                            RepEntity rep = repService.getById(code);

                            // lastNsrSync only moves forward, and getAfd starts its next read from
                            // it.
                            if (updateLastNsr(response, rep)) {
                                log.info("Atualizando ultimo NSR enviado");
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
                        status.setMessage("Falha ao enviar AFD ou  arquivo em BRANCO!!");
                    }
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
     * Returns true only when the server reports a last NSR above the stored one: a stored 1000
     * with a reported 1050 gives true, while a reported 1000 or null gives false.
     */
    private boolean updateLastNsr(StatusAndNsrDTO response, RepEntity rep) {
        if (response == null || response.getLastSuccessNsr() == null) {
            log.error("Erro ao atualizar nsr!");
            return false;
        }
        return rep.getLastNsrSync() < response.getLastSuccessNsr();
    }

    /**
     * Deletes backup files last modified more than five whole days ago; an empty or missing folder
     * returns a status carrying only a message.
     */
    public StatusSyncDTO eraseBackup() {
        try {
            File pathFile = new File(Constants.TALLEZO_CONNECTION_BACKUPS);
            File[] files = pathFile.listFiles(File::isFile);

            //Verificando se a lista possui conteudo
            if (ArrayUtils.isEmpty(files)) return StatusSyncDTO.builder().message("lista de arquivos vazia!!").build();

            for (File file : files) {
                Date dateFile = new Date(file.lastModified());
                long diffInMillis = new Date().getTime() - dateFile.getTime();
                // convert truncates, so 5 days and 23 hours counts as 5 and the file is kept,
                // while 6 days is deleted; a failed delete is only logged.
                int diffInDays = (int) TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
                if (diffInDays > 5) {
                    log.info("Documento tem mais de 5 dias");
                    log.info(file.delete() ? "Arquivo Deletado" : "Falha ao tentar Deletar Arquivo!");
                } else {
                    log.info("Documento tem menos de 5 dias");

                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return StatusSyncDTO.builder()
                    .message("Error: " + e.getMessage())
                    .build();
        }

        return StatusSyncDTO.builder().success(true).message(SUCCESS).build();
    }

    @Override
    public StatusSyncDTO getAfds(boolean allAFD) {
        // REPs are processed one after another on the calling thread, all writing to one status.
        List<RepEntity> reps = repService.getRepository().findAllWithoutTokenAndOnline();
        log.info("Foram encontrados " + reps.size() + " relogios");
        log.info("Percorrendo lista de REPs...");
        StatusSyncDTO status = StatusSyncDTO.builder().success(true).message(SUCCESS).build();

        for (RepEntity rep : reps) {
            log.info(Thread.currentThread().getName() + " (Start) message = " + rep.getIp());
            getAfd(status, rep);
            log.info(Thread.currentThread().getName() + " (End) message = " + rep.getIp());
        }
        log.info("Finished all threads");
        return status;
    }

    /**
     * Login failure and an empty result return without changing status, so they still report
     * success.
     */
    private void getAfd(StatusSyncDTO status, RepEntity rep) {
        // Records are written only when their stamp is strictly after this cutoff.
        Date checkDate = tryParseDate("011020200000");
        if (StringUtils.isEmpty(rep.getIp())) {
            log.info("REP esta sem IP Preenchido:" + rep.toString());
            return;
        }
        // Every return after this point calls disconnect on this instance, so any new exit path
        // needs to call it too.
        HenryManagerService managerService = HenryManagerService.getInstance(rep.getIp(), 3000, 5000);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            StringBuilder afd = new StringBuilder();
            // sendAfds reads the REP id from the second underscore-separated part of this name, so
            // the id must stay between the first two underscores.
            final String path = Constants.TALLEZO_CONNECTION_AFDS + "AFD_" + rep.getId() + "_" + sdf.format(new Date()) + ".txt";

            log.info("Realizando login no REP: " + rep.getIp());
            if (!client.login(rep, managerService)) {
                managerService.disconnect();
                return;
            }

            log.info("Buscando AFDs...");
			/*
				Busca ate 500 blocos de 10 NSRs;
				Uma resposta vazia indica o fim do AFD;
			*/

            for (int i = 0; i <= 500; i++) {
                // i runs from 0 to 500 inclusive; with 1000 stored, the requests start at 1000,
                // 1010, 1020 and so on until an empty reply ends the loop.
                String line = client.getAfd(rep.getLastNsrSync() + (10 * i), managerService);
                if (StringUtils.isEmpty(line)) {
                    log.error("Nenhum linha de AFD encontrada...");
                    break;
                }

                String[] lines = line.split(System.getProperty("line.separator"));
                for (String l : lines) {
                    if (l.length() == 38 || l.length() == 39) {
                        log.info("ponto add");
                        afd.append(l).append("\n");
                    }
                }
            }
            //Verificando se afd nao esta em branco!
            if (StringUtils.isEmpty(afd.toString())) {
                log.error("AFD em branco");
                managerService.disconnect();
                return;
            }

            //Filtrando AFD a partir de uma determinada data
            StringBuilder afdt = new StringBuilder();
            Pattern pattern = Pattern.compile(REGEX, Pattern.MULTILINE);
            // find scans the whole buffer, and group() copies only the 33 or 34 matched
            // characters, not the full kept line.
            Matcher matcher = pattern.matcher(afd);

            log.info("Buscando pontos a partir de uma data...");
            while (matcher.find()) {
                // Group 2 is parsed with the ddMMyyyyHHmm layout that tryParseDate uses.
                Date data = tryParseDate(matcher.group(GROUP_DATA));
                assert data != null;
                if (data.after(checkDate)) {
                    afdt.append(matcher.group()).append("\n");
                }
            }

            //Verificando se afd nao esta em branco!
            if (StringUtils.isEmpty(afdt.toString())) {
                log.error("Nenhum ponto encontrado a partir da data 01/10/2020!!");
                managerService.disconnect();
                return;
            }

            //Cria o arquivo com o serial do REP na primeira linha
            log.info("Criando arquivo no caminho " + path);
            // FileWriter replaces any file at this path; the serial goes on the first line, and
            // trim removes the newline after the last record.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(path))) {
                bw.write("SERIAL_NUMBER:" + rep.getSerialNumber());
                bw.newLine();
                bw.write(afdt.toString().trim());
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                status.setSuccess(false);
                managerService.disconnect();
                status.setMessage("IOException " + e.getMessage());
                return;
            }

            //Atualizar a data de alteração do AFD
            log.info("Salvando data do AFD local");
            // lastNsrSync is left for sendAfds to raise after the server confirms an upload, so
            // until then the next run reads the same range again.
            rep.setLocalAfdDate(new Date());
            this.repService.save(rep);

            managerService.disconnect();
            log.info("Realizando disconnect do REP: " + rep.getIp());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            status.setSuccess(false);
            managerService.disconnect();
            status.setMessage("Error " + e.getMessage());
        }
    }

    /**
     * Returns null for blank text or text the layout rejects; a new formatter is built on each
     * call.
     */
    private static Date tryParseDate(String value) {
        if (org.apache.commons.lang.StringUtils.isNotBlank(value)) {
            try {
                return new SimpleDateFormat("ddMMyyyyHHmm").parse(value);
            } catch (ParseException e) {
                log.error("Fail on Date parse!");
            }
        }
        return null;
    }

    /**
     * These accessors return the injected collaborator instances.
     */
    public TallezoRestClient getTallezoRestClient() {
        return tallezoRestClient;
    }

    public RepService getRepService() {
        return repService;
    }

    public HenryRestClient getClient() {
        return client;
    }
}
