/*
 * Makes sure each working folder named in FOLDERS exists on disk, and keeps the cron and header
 * key names and a version string as static values.
 */
package br.com.tallezo.connect.config;

import br.com.tallezo.connect.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Config Jobs
 * </p>
 */
public class Config {

    private static final Logger log = LoggerFactory.getLogger(Config.class);

    /**
     * List of all env keys
     */
    private static final List<String> keys = Arrays.asList(
            "TALLEZO_HEADER",
            "CRON_PING_RELOGIO",
            "CRON_SINCRONIZAR_TALLEZO",
            "CRON_SINCRONIZAR_RELOGIOS",
            "CRON_BUSCAR_AFDS",
            "CRON_ENVIA_AFD_TALLEZO",
            "CRON_ATUALIZA_INFO_FUNCIONARIO",
            "CRON_APAGA_BACKUP");

    /**
     * List of all folders used
     */
    private static final List<String> FOLDERS = Arrays.asList(Constants.TALLEZO_CONNECTION_HOME,
            Constants.TALLEZO_CONNECTION_AFDS,
            Constants.TALLEZO_CONNECTION_BACKUPS);

    public static String version = "20190208110300";

    /**
     * Initialize the folders if not exits
     **/
    public static void createFolders() {
        log.info("Criando pastas ");
        // Folders that already exist are skipped, so calling createFolders on every start does no
        // harm. mkdirs also creates any missing parent directories. When it returns false, nothing
        // is logged and the loop moves on to the next path.
        FOLDERS.forEach(folderPath -> {
            File folder = new File(folderPath);
            if (!folder.exists()) {
                if (folder.mkdirs()) {
                    log.info(folderPath + " Created!");
                }
            }
        });
    }
}
