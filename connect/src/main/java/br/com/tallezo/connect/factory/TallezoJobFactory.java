/*
 * Registers the recurring Quartz jobs. create takes a scheduler and one of the seven type
 * constants, then calls a private method. That method builds a job keyed by the constant and a
 * cron trigger in the same group, and schedules the pair. Each cron expression is a property
 * injected by Spring, so the bean must come from Spring before create is called. Scheduling
 * failures are logged, not rethrown.
 */
package br.com.tallezo.connect.factory;

import br.com.tallezo.connect.job.BackupEraseJob;
import br.com.tallezo.connect.job.GetAfdsJob;
import br.com.tallezo.connect.job.GetEmployeesInfoJob;
import br.com.tallezo.connect.job.PingRepJob;
import br.com.tallezo.connect.job.RepSyncJob;
import br.com.tallezo.connect.job.SendAfdJob;
import br.com.tallezo.connect.job.TallezoSyncJob;
import br.com.tallezo.connect.util.SystemUtil;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <p>
 * TallezoJobFactory fabrica de jobs
 * </p>
 */
@Component
public class TallezoJobFactory {

    private static final Logger log = LoggerFactory.getLogger(TallezoJobFactory.class);

    /**
     * Each constant is both an accepted value of create's type argument and the name in the job's
     * Quartz key, so renaming one changes the key of the stored job.
     */
    public static final String JOB_TALLEZO_SYNC = "JOB_SYNC_TALLEZO";
    public static final String JOB_SEND_AFD = "JOB_ENVIA_AFD";
    public static final String JOB_SYNC_REP = "JOB_SYNC_RELOGIO";
    public static final String JOB_GET_AFD = "JOB_BUSCA_AFD";
    public static final String JOB_ERASE_BACKUP = "JOB_REMOVE_BACKUP";
    public static final String JOB_PING_REP = "JOB_PING_RELOGIO";
    public static final String JOB_UPDATE_EMPLOYEES_INFO = "JOB_UPDATE_INFO_FUNCIONARIO";

    /**
     * These expressions are resolved when Spring builds the bean and parsed only when their job is
     * created. An invalid expression makes CronScheduleBuilder.cronSchedule throw an unchecked
     * exception, which the SchedulerException handlers do not catch, so it leaves create.
     */
    @Value("${CRON_ATUALIZA_INFO_FUNCIONARIO}")
    private String cronUpdateEmployeesInfo;

    @Value("${CRON_PING_RELOGIO}")
    private String cronPingRep;

    @Value("${CRON_SINCRONIZAR_TALLEZO}")
    private String cronTallezoSync;

    @Value("${CRON_SINCRONIZAR_RELOGIOS}")
    private String cronSyncReps;

    @Value("${CRON_BUSCAR_AFDS}")
    private String cronGetAfds;

    @Value("${CRON_ENVIA_AFD_TALLEZO}")
    private String cronSendAfds;

    @Value("${CRON_APAGA_BACKUP}")
    private String cronEraseBackup;

    /**
     * A type that matches no constant schedules nothing, and a null type throws
     * NullPointerException. A second call with the same type fails inside scheduleJob because the
     * job key, e.g. JOB_PING_RELOGIO in grupo06, already exists. That failure is logged and the
     * first schedule stays.
     */
    public void create(Scheduler scheduler, String type) {
        switch (type) {
            case JOB_TALLEZO_SYNC:
                tallezoSyncJob(scheduler);
                break;
            case JOB_SEND_AFD:
                sendAfdJob(scheduler);
                break;
            case JOB_SYNC_REP:
                syncRepJob(scheduler);
                break;
            case JOB_GET_AFD:
                getAfdsJob(scheduler);
                break;
            case JOB_ERASE_BACKUP:
                eraseBackupJob(scheduler);
                break;
            case JOB_PING_REP:
                pingRepJob(scheduler);
                break;
            case JOB_UPDATE_EMPLOYEES_INFO:
                updateEmployeesInfoJob(scheduler);
                break;
        }
    }


    private void updateEmployeesInfoJob(Scheduler scheduler) {
        try {
            // Logs the job name together with the cron expression actually loaded, formatted by
            // SystemUtil.json.
            log.info(SystemUtil.json("Job", "Criando " + JOB_UPDATE_EMPLOYEES_INFO + ": " + cronUpdateEmployeesInfo));

            JobDetail job = JobBuilder.newJob(GetEmployeesInfoJob.class)
                    .withIdentity(JOB_UPDATE_EMPLOYEES_INFO, "grupo07").build();

            // The trigger shares grupo07 with its job, so its name only has to be unique within
            // that group.
            Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity("AtualizaREPsTallezoTrigger", "grupo07")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronUpdateEmployeesInfo)).build();

            // Stores the job and its trigger in one call; the trigger fires at each cron match
            // once the scheduler is running.
            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }

    }

    private void pingRepJob(Scheduler scheduler) {
        try {
            log.info(SystemUtil.json("Job", "Criando " + JOB_PING_REP + ": " + cronPingRep));

            // The job carries no job data, so each run starts only from what PingRepJob itself
            // loads.
            JobDetail job = JobBuilder.newJob(PingRepJob.class)
                    .withIdentity(JOB_PING_REP, "grupo06")
                    .build();

            Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity("PingRelogioTrigger", "grupo06")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronPingRep))
                    .build();

            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void eraseBackupJob(Scheduler scheduler) {
        try {
            log.info(SystemUtil.json("Job", "Criando " + JOB_ERASE_BACKUP + ": " + cronEraseBackup));

            JobDetail job = JobBuilder.newJob(BackupEraseJob.class)
                    .withIdentity(JOB_ERASE_BACKUP, "grupo05")
                    .build();

            Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity("ApagaBackupTrigger", "grupo05")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronEraseBackup))
                    .build();

            // A failure here, such as a duplicate key, is caught below, so later create calls for
            // other types still run.
            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void getAfdsJob(Scheduler scheduler) {
        try {
            log.info(SystemUtil.json("Job", "Criando " + JOB_GET_AFD + ": " + cronGetAfds));
            JobDetail job = JobBuilder.newJob(GetAfdsJob.class)
                    .withIdentity(JOB_GET_AFD, "grupo04")
                    .build();

            // Trigger BuscarAFDsTrigger in grupo04 fires GetAfdsJob on the CRON_BUSCAR_AFDS
            // schedule.
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("BuscarAFDsTrigger", "grupo04")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronGetAfds))
                    .build();


            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }

    }

    private void syncRepJob(Scheduler scheduler) {
        try {
            log.info(SystemUtil.json("Job", "Criando " + JOB_SYNC_REP + ": " + cronSyncReps));

            JobDetail job = JobBuilder.newJob(RepSyncJob.class)
                    .withIdentity(JOB_SYNC_REP, "grupo03")
                    .build();

            // Trigger SincronizarRelogiosTrigger in grupo03 fires RepSyncJob on the
            // CRON_SINCRONIZAR_RELOGIOS schedule.
            Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity("SincronizarRelogiosTrigger", "grupo03")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronSyncReps))
                    .build();


            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }

    }

    private void sendAfdJob(Scheduler scheduler) {
        try {
            log.info(SystemUtil.json("Job", "Criando " + JOB_SEND_AFD + ": " + cronSendAfds));

            JobDetail job = JobBuilder.newJob(SendAfdJob.class)
                    .withIdentity(JOB_SEND_AFD, "grupo02")
                    .build();

            Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity("EnviaAFDTrigger", "grupo02")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronSendAfds))
                    .build();

            // As in the other methods, scheduling errors are only logged; the caller gets no
            // signal that EnviaAFDTrigger was not stored.
            scheduler.scheduleJob(job, trigger);

        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }

    }

    private void tallezoSyncJob(Scheduler scheduler) {
        try {
            log.info(SystemUtil.json("Job", "Criando " + JOB_TALLEZO_SYNC + ": " + cronTallezoSync));
            JobDetail job = JobBuilder.newJob(TallezoSyncJob.class)
                    .withIdentity(JOB_TALLEZO_SYNC, "grupo01")
                    .build();

            // Group numbers follow the order of the switch cases: grupo01 for this first case, up
            // to grupo07 for the last.
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("SincronizaTallezoTrigger", "grupo01")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronTallezoSync))
                    .build();

            scheduler.scheduleJob(job, trigger);

        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }
    }

}
