/*
 * Runs device tasks against a REP. Before a task runs, the REP is marked as processing and the
 * task gets the REP and a start NSR. run starts the task on a new thread, and execute runs it on
 * the calling thread and returns its result. Both do nothing if the REP is already marked
 * processing. Nothing here clears that flag. The other public methods each build one task, pass it
 * to execute, and either log the outcome or return it.
 */
package br.com.tallezo.connect.topdata.client;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;
import br.com.tallezo.connect.topdata.model.dto.InfoRepDTO;
import br.com.tallezo.connect.topdata.task.AbstractBaseTask;
import br.com.tallezo.connect.topdata.task.ColetaPontoTask;
import br.com.tallezo.connect.topdata.task.EnviarEmpregadorTask;
import br.com.tallezo.connect.topdata.task.EnviarListaExclusaoEmpregadosTask;
import br.com.tallezo.connect.topdata.task.EnviarListaIndividualEmpregadosTask;
import br.com.tallezo.connect.topdata.task.EnviarUsuariosBioTask;
import br.com.tallezo.connect.topdata.task.ReceberUsuariosBioTask;
import br.com.tallezo.connect.topdata.task.SolicitarChavePublicaTask;
import br.com.tallezo.connect.topdata.task.SolicitarEmpregadosTask;
import br.com.tallezo.connect.topdata.task.SolicitarInformacoesRepTask;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class TopdataRepPlusClient {

    private static final Logger log = LoggerFactory.getLogger(TopdataRepPlusClient.class);

    /**
     * Returns at once and gives no result. The thread is named after the task class and the REP's
     * IP so it can be told apart in logs and dumps.
     */
    public void run(RepEntity rep, AbstractBaseTask<?> task) {

        if (!rep.isProcessing()) {
            rep.setProcessing(true);
            task.setRep(rep);
            task.setNsr(rep.getLastNsr());

            final Thread thread = new Thread(task);
            thread.setName(task.getClass().getSimpleName() + " : " + rep.getIp());
            thread.start();
        }


    }

    /**
     * Returns null when the REP is busy. Callers therefore cannot tell a busy REP from a task that
     * itself returned null.
     */
    public <T> T execute(RepEntity rep, AbstractBaseTask<T> task) {

        if (!rep.isProcessing()) {
            rep.setProcessing(true);
            task.setRep(rep);
            // A start NSR the caller set (getAfd) is kept.
            if (task.getNsr() == null) {
                task.setNsr(rep.getLastNsr());
            }
            return task.execute();
        }
        return null;
    }


    /**
     * A busy REP gives a null response, which is logged as "Erro ao cadastrar: null".
     */
    public void createUser(RepEntity rep, EmployeeEntity employee) {
        Enumerators.InclusaoEmpregado response = execute(rep, new EnviarListaIndividualEmpregadosTask(Collections.singletonList(employee)));
        if (Enumerators.InclusaoEmpregado.SUCESSO.equals(response)) {
            log.info("Colaborador cadastrado no REP");
        } else {
            log.info("Erro ao cadastrar: " + response);
        }
    }

    public void updateUser(RepEntity rep, EmployeeEntity employee) {
        Enumerators.InclusaoEmpregado response = execute(rep, new EnviarUsuariosBioTask(employee));
        if (Enumerators.InclusaoEmpregado.SUCESSO.equals(response)) {
            log.info("Colaborador atualizado no REP");
        } else {
            log.info("Erro ao atualizar: " + response);
        }
    }

    /**
     * The task's result is ignored, and any exception is logged, not rethrown.
     */
    public void deleteUser(RepEntity rep, EmployeeEntity employee) {
        try {
            execute(rep, new EnviarListaExclusaoEmpregadosTask(Collections.singletonList(employee)));
        } catch (Exception e) {
            log.info("Colaborador removido no REP");
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Sends the given employees through the biometric-users task. As in deleteUser, the result is
     * dropped and exceptions are only logged.
     */
    public void recebeUsuariosBio(RepEntity rep, List<EmployeeEntity> employees) {
        try {
            execute(rep, new ReceberUsuariosBioTask(employees));
        } catch (Exception e) {
            log.info("Colaborador removido no REP");
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Linear search that returns the first employee whose formatted PIS equals pis. A null or
     * empty pis skips the search. Both that case and no match log and return null.
     */
    public EmployeeEntity getEmployee(RepEntity repEntity, String pis, final List<EmployeeEntity> employees) {

        if (!StringUtils.isEmpty(pis)) {
            for (EmployeeEntity employee : employees) {
                if (employee.getFormattedPis().equals(pis)) {
                    return employee;
                }
            }
        }

        log.info("Funcionário não cadastrado no rep: " + pis);

        return null;

    }

    public List<EmployeeEntity> getEmployees(RepEntity rep) {
        return execute(rep, new SolicitarEmpregadosTask());
    }

    /**
     * Tries the info task up to 6 times with no wait between tries. After a success, a second
     * execute fetches the public key, and that call returns null if the REP is still flagged as
     * processing. The key, serial number, biometric model and firmware version are copied onto the
     * REP entity. An exception ends the attempts and gives null.
     */
    public InfoRepDTO getInfo(RepEntity rep) {
        log.info("Buscando informações do relógio - " + rep.toString());
        int attempts = 0;

        try {
            while (attempts < 6) {
                InfoRepDTO info = execute(rep, new SolicitarInformacoesRepTask());
                if (info != null) {
                    log.info("Busca efetuada no relógio - " +  rep.toString() + " com sucesso!");

                    String key = execute(rep, new SolicitarChavePublicaTask());

                    info.setPublicKey(key);
                    rep.setPublicKey(key);
                    rep.setSerialNumber(info.getSerialNumber());
                    rep.setBiometricModel(info.getBiometricModel());
                    rep.setFwVersion(info.getFwVersion());

                    return info;
                }

                attempts++;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }


    public String getAfd(RepEntity rep, Integer nsr) {

        try {
            if (nsr != null) {


                ColetaPontoTask task = new ColetaPontoTask();
                // Starts one past the last NSR seen, so that record is not fetched again. For
                // example, 41 gives 42. Because the NSR is already set, execute does not overwrite
                // it.
                task.setNsr(nsr + 1);
                return execute(rep, task);

            } else {

                // Without an NSR, collection starts from today's date as ddMMyyyy. Calendar months
                // start at 0, so day 5 with MONTH 2 gives "0503" followed by the four-digit year.
                String startDate = String.format("%02d%02d%d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                        (Calendar.getInstance().get(Calendar.MONTH) + 1),
                        Calendar.getInstance().get(Calendar.YEAR));

                return execute(rep, new ColetaPontoTask(startDate));

            }
        } catch (Exception e) {

            log.error(e.getMessage(), e);

            return null;
        }
    }

    /**
     * execute fills in the REP's last NSR only if the task has no NSR set.
     */
    public String getFullAfd(RepEntity rep){
        return execute(rep, new ColetaPontoTask());
    }

    /**
     * The task's result is discarded.
     */
    public void saveEmployer(RepEntity rep, EmployerEntity employer) {
        execute(rep, new EnviarEmpregadorTask(employer));

    }
}
