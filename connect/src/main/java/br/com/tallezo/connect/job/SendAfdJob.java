package br.com.tallezo.connect.job;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.provider.ContextProvider;
import br.com.tallezo.connect.util.SystemUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SendAfdJob<br />
 * <p>
 * Asks the connect API to send the AFDs
 */
public class SendAfdJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(SendAfdJob.class);
    /**
     * Executes the job on Quartz
     */
    public void execute(JobExecutionContext context) {
        log.info(SystemUtil.json("Job", "Executando JOB_ENVIA_AFD..."));
        // The API bean comes from the static context because Quartz constructs this job itself.
        // This happens once per run.
        TallezoConnectApi api = ContextProvider.getBean(TallezoConnectApi.class);
        api.sendAfd();
    }
}
