package br.com.tallezo.connect.job;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.provider.ContextProvider;
import br.com.tallezo.connect.util.SystemUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RepSyncJob<br />
 * <p>
 * Asks the connect API to synchronize the REPs
 */
public class RepSyncJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(RepSyncJob.class);
    /**
     * Executes the job on Quartz
     */
    public void execute(JobExecutionContext context) {
        log.info(SystemUtil.json("Job", "Executando JOB_SYNC_RELOGIO..."));
        // No per-trigger parameters are taken from the context. Every run makes the same call
        // through the shared API bean.
        TallezoConnectApi api = ContextProvider.getBean(TallezoConnectApi.class);
        api.repsSync();
    }
}
