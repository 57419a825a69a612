/*
 * Checks what start-up leaves behind: the AFD and backup folders exist, and the default Quartz
 * scheduler is running with exactly seven jobs, each on its expected cron.
 */
package br.com.tallezo.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

class StartTest extends ConnectTestBase {

    @Test
    void startCreatesTheFoldersAndSchedulesTheSevenJobsWithTheirCrons() throws SchedulerException {
        assertTrue(new File(Constants.TALLEZO_CONNECTION_AFDS).isDirectory());
        assertTrue(new File(Constants.TALLEZO_CONNECTION_BACKUPS).isDirectory());

        // getDefaultScheduler returns the shared scheduler, so it sees the jobs the application
        // registered.
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        assertTrue(scheduler.isStarted());
        Map<String, String> crons = new HashMap<>();
        for (JobKey job : scheduler.getJobKeys(GroupMatcher.anyJobGroup())) {
            // Only each job's first trigger is read, and the cast throws if that trigger is not a
            // cron trigger.
            crons.put(job.getName(), ((CronTrigger) scheduler.getTriggersOfJob(job).get(0)).getCronExpression());
        }
        // Each cron fires at 00:0N on 1 January 2099, with N from 0 to 6, so no job runs during
        // the tests. Map.equals also fails on any extra or missing job name.
        assertEquals(Map.of(
                "JOB_PING_RELOGIO", "0 0 0 1 1 ? 2099",
                "JOB_SYNC_TALLEZO", "0 1 0 1 1 ? 2099",
                "JOB_SYNC_RELOGIO", "0 2 0 1 1 ? 2099",
                "JOB_BUSCA_AFD", "0 3 0 1 1 ? 2099",
                "JOB_ENVIA_AFD", "0 4 0 1 1 ? 2099",
                "JOB_UPDATE_INFO_FUNCIONARIO", "0 5 0 1 1 ? 2099",
                "JOB_REMOVE_BACKUP", "0 6 0 1 1 ? 2099"), crons);
    }
}
