package br.com.tallezo.connect.job;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.provider.ContextProvider;
import br.com.tallezo.connect.util.SystemUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GetAfdsJob <br />
 * <p>
 * Asks the connect API to fetch the AFDs
 */
public class GetAfdsJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(GetAfdsJob.class);
    /**
     * Executes the job on Quartz
     */
    public void execute(JobExecutionContext context) {
        log.info(SystemUtil.json("Job", "Executando BuscarAFDJob..."));
        // Nothing is read from the Quartz context. The API bean is looked up on every run because
        // Quartz, not the container, creates this job.
        TallezoConnectApi api = ContextProvider.getBean(TallezoConnectApi.class);
        api.getAfds();
    }
}
