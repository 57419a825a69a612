/*
 * Quartz job that logs a JSON start message and asks the TallezoConnectApi bean to fetch the
 * employees; nothing from the execution context is used.
 */
package br.com.tallezo.connect.job;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.provider.ContextProvider;
import br.com.tallezo.connect.util.SystemUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GetEmployeesInfoJob<br />
 * <p>
 * Asks the connect API to fetch the employees
 */
public class GetEmployeesInfoJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(GetEmployeesInfoJob.class);
    /**
     * Executes the job on Quartz
     */
    public void execute(JobExecutionContext context) {
        log.info(SystemUtil.json("Job", "Executando JOB_UPDATE_INFO_FUNCIONARIOS..."));
        // The API is looked up through ContextProvider on every run, so the job keeps no state
        // between executions.
        TallezoConnectApi api = ContextProvider.getBean(TallezoConnectApi.class);
        api.getEmployees();
    }
}
