package br.com.tallezo.connect.job;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.provider.ContextProvider;
import br.com.tallezo.connect.util.SystemUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PingRepJob <br />
 * <p>
 * Asks the connect API to ping the REPs
 */
public class PingRepJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(PingRepJob.class);
    /**
     * Executes the job on Quartz
     */
    public void execute(JobExecutionContext context) {
        log.info(SystemUtil.json("Job", "Executando JOB_PING_RELOGIO..."));
        // The bean is resolved on each run rather than held in a field, since Quartz instantiates
        // a new job per execution.
        TallezoConnectApi api = ContextProvider.getBean(TallezoConnectApi.class);
        api.pingRep();
    }
}
