/*
 * Gives a single Spring-managed entry point to the local services, used by the tray menu and
 * holding the Quartz scheduler. Most methods delegate directly to one service. start logs a
 * summary, creates and starts the scheduler and registers seven jobs through TallezoJobFactory.
 * shutDownScheduler needs start to have run, because the scheduler field is only assigned there.
 */
package br.com.tallezo.connect.api;

import br.com.tallezo.connect.base.service.BaseAfdService;
import br.com.tallezo.connect.base.service.BaseEmployeeService;
import br.com.tallezo.connect.base.service.BaseRepVendorService;
import br.com.tallezo.connect.factory.TallezoJobFactory;
import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.service.EmployerService;
import br.com.tallezo.connect.service.RepService;
import br.com.tallezo.connect.service.SyncService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static br.com.tallezo.connect.Constants.VERSION;
import static br.com.tallezo.connect.util.SystemUtil.json;

@Component
public class TallezoConnectApi {

    private static final Logger log = LoggerFactory.getLogger(TallezoConnectApi.class);

    @Autowired
    private BaseEmployeeService employeeService;

    @Autowired
    private EmployerService employerService;

    @Autowired
    private RepService repService;

    @Autowired
    private BaseRepVendorService repVendorService;

    @Autowired
    private BaseAfdService afdService;

    @Autowired
    private SyncService syncService;

    @Autowired
    private TallezoJobFactory factory;

    /**
     * Created in start rather than injected, and null until start runs.
     */
    private Scheduler scheduler;


    /**
     * The three syncs run one after another regardless of each other's result, in the order reps,
     * employer, employees. Their individual success flags are then passed together to
     * syncService.update.
     */
    public void tallezoSyncAction() {
        boolean successSyncReps = this.repService.sync();
        boolean successSyncEmpregador = this.employerService.sync();
        boolean successSyncFuncionario = this.employeeService.syncDataBaseEmployees();
        this.syncService.update(successSyncReps, successSyncEmpregador, successSyncFuncionario);
    }

    public void sendAfd() {
        this.afdService.sendAfds();
    }

    public void repsSync() {
        this.repVendorService.sync();
    }

    /**
     * Passes false to getAfds, while getAllAfd passes true to the same service method.
     */
    public void getAfds() {
        this.afdService.getAfds(false);
    }

    public void eraseBackups() {
        this.afdService.eraseBackup();
    }

    public void pingRep() {
        this.repVendorService.ping();
    }

    public void getEmployees() {
        this.employeeService.getEmployeesInfoFromRep();
    }

    public void getAllAfd() {
        this.afdService.getAfds(true);
    }

    /**
     * Any exception is logged and swallowed, so jobs after a failing create call are not
     * registered, while the scheduler may already be running.
     */
    public void start() {
        try {
            info();
            this.scheduler = new StdSchedulerFactory().getScheduler();
            this.scheduler.start();
            factory.create(this.scheduler, TallezoJobFactory.JOB_PING_REP);
            factory.create(this.scheduler, TallezoJobFactory.JOB_TALLEZO_SYNC);
            factory.create(this.scheduler, TallezoJobFactory.JOB_SYNC_REP);
            factory.create(this.scheduler, TallezoJobFactory.JOB_GET_AFD);
            factory.create(this.scheduler, TallezoJobFactory.JOB_SEND_AFD);
            factory.create(this.scheduler, TallezoJobFactory.JOB_UPDATE_EMPLOYEES_INFO);
            factory.create(this.scheduler, TallezoJobFactory.JOB_ERASE_BACKUP);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Passing true makes Quartz wait for jobs that are currently executing to complete before
     * returning.
     */
    public void shutDownScheduler() throws SchedulerException {
        this.scheduler.shutdown(true);
    }


    /**
     * Logs the start time, the version, the employer, and the rep and employee counts. A count is
     * logged as null when the service returns a null list.
     */
    private void info() {
        final Date now = new Date();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        log.info(json("TALLEZO CONNECTION", "Iniciando API: " + simpleDateFormat.format(now), "Versao: " + VERSION));
        final EmployerEntity employer = this.employerService.get();
        log.info(json("Empregador", employer));
        final List<RepEntity> reps = this.repService.all();
        log.info(json("Total de reps configurados", reps != null ? reps.size() : null));
        final List<EmployeeEntity> employees = this.employeeService.all();
        log.info(json("Total de colaboradores configurados", employees != null ? employees.size() : null));
    }

}
