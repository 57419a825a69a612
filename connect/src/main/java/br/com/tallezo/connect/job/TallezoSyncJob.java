package br.com.tallezo.connect.job;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.provider.ContextProvider;
import br.com.tallezo.connect.util.SystemUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TallezoSyncJob<br />
 * <p>
 * Asks the connect API to run the Tallezo synchronization
 */
public class TallezoSyncJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(TallezoSyncJob.class);
    /**
     * Executes the job on Quartz
     */
    public void execute(JobExecutionContext context) {
        log.info(SystemUtil.json("Job", "Executando sincronizaTallezoJob..."));
        // Quartz calls the no-argument constructor for every execution, so there is no injection
        // point. The API is looked up here each time instead.
        TallezoConnectApi api = ContextProvider.getBean(TallezoConnectApi.class);
        api.tallezoSyncAction();
    }
}
