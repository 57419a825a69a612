package br.com.tallezo.connect.job;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.provider.ContextProvider;
import br.com.tallezo.connect.util.SystemUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BackupEraseJob <br />
 * <p>
 * Asks the connect API to erase the backups
 */
public class BackupEraseJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(BackupEraseJob.class);
    /**
     * Executes the job on Quartz
     */
    public void execute(JobExecutionContext context) {
        log.info(SystemUtil.json("Job", "Executando JOB_REMOVE_BACKUP..."));
        // Quartz creates a fresh job instance for each run, so the API bean is fetched from the
        // static context instead of injected. The job context is unused.
        TallezoConnectApi api = ContextProvider.getBean(TallezoConnectApi.class);
        api.eraseBackups();
    }
}
