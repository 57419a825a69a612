/*
 * Keeps the local employee records in step with Tallezo and with the REP clocks.
 * syncDataBaseEmployees pulls the user list from Tallezo and either inserts each employee or
 * refreshes part of the stored row. getEmployeesInfoFromRep hands the employees that have a PIS to
 * every REP returned by findAllWithoutTokenAndOnline so the client can fill them in, saves them
 * all, and then runs updateEmployees, which reloads those employees and pushes each one to
 * Tallezo. Local reads and writes of employees go through the inherited getById and save.
 */
package br.com.tallezo.connect.topdata.service;

import br.com.tallezo.connect.base.service.BaseEmployeeService;
import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.model.entity.EmployeeBiometricsEntity;
import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.model.repository.EmployeeBiometricsRepository;
import br.com.tallezo.connect.model.repository.EmployeeRepository;
import br.com.tallezo.connect.model.repository.RepRepository;
import br.com.tallezo.connect.service.BaseService;
import br.com.tallezo.connect.topdata.client.TopdataRepPlusClient;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EmployeeService extends BaseService<EmployeeEntity> implements BaseEmployeeService {

    private static final Logger log = LoggerFactory.getLogger(EmployeeService.class);

    @Autowired
    private TallezoRestClient tallezoRestClient;

    @Autowired
    private TopdataRepPlusClient client;

    @Autowired
    private EmployeeRepository repository;

    @Autowired
    private EmployeeBiometricsRepository employeeBiometricsRepository;

    @Autowired
    private RepRepository repRepository;

    /**
     * Returns false when Tallezo gives no users, or at the first employee whose lookup or save
     * throws. Employees saved before that failure stay saved, and the ones after it are not
     * processed. Returns true only when every employee in the list was handled.
     */
    @Override
    public boolean syncDataBaseEmployees() {
        log.info("Iniciando sincronizacao de colaboradores...");
        List<EmployeeEntity> employees = tallezoRestClient.getAllUsers();
        if (CollectionUtils.isEmpty(employees)) {
            log.info("Lista de colaboradores esta vazia!");
            return false;
        }
        log.info("Percorrendo lista de colaboradores...");
        for (EmployeeEntity employee : employees) {
            try {
                EmployeeEntity entity = getById(employee.getId());
                // A missing row, or one without an id, is treated as a new employee. It gets fixed
                // placeholder values for card, bar code, REP code and both passwords before the
                // insert, so these fields never start empty.
                if (entity == null || entity.getId() == null) {
                    employee.setRfid("0");
                    employee.setBars("00");
                    employee.setRepCode(0L);
                    employee.setPassword("0000");
                    employee.setKeyboardPassword("0000");
                    log.info("Inserindo Dados do Colaborador:" + employee.toString());
                    save(employee);
                    continue;
                }
                // For existing employees, only these four fields come from Tallezo. Card, bar
                // code, REP code and passwords keep their local values.
                entity.setName(employee.getName());
                entity.setPis(employee.getPis());
                entity.setFired(employee.isFired());
                entity.setExternalId(employee.getExternalId());
                log.info("Atualizando Dados do Colaborador:" + employee.toString());
                save(entity);
            } catch (Exception e) {
                log.error(e.getMessage(),e);
                log.info("Nao foi possivel inserir ou alterar colaborador: " + e.getMessage());
                return false;
            }
        }
        log.info("Finalizado sincronizacao de colaboradores!");
        return true;
    }

    @Override
    public void getEmployeesInfoFromRep() {
        log.info("Iniciando sincronizacao de templates do REP...");
        List<RepEntity> reps = repRepository.findAllWithoutTokenAndOnline();
        if (CollectionUtils.isEmpty(reps)) {
            log.info("Nenhum REP Encontrado!");
            return;
        }
        // The same list object is passed to every REP below, so whatever the client writes into it
        // builds up across REPs before the single save pass.
        List<EmployeeEntity> employees = repository.findAllWithPis();
        if (employees.isEmpty()) {
            log.info("Lista de colaboradores esta vazia!");
            return;
        }
        // Every REP writes its templates into the same list, so a later REP overwrites the
        // templates an earlier one gave for the same PIS.
        for (RepEntity rep : reps) {
            log.info("Buscando biometrias no REP: " + rep.getIp());
            client.recebeUsuariosBio(rep, employees);
        }
        log.info("Salvando biometrias no banco local...");
        // Every employee in the list is saved, whether or not a REP returned anything for them.
        // updateEmployees then reads the employees back from the repository, so Tallezo receives
        // the values that were just stored.
        employees.forEach(this::save);
        updateEmployees();
    }

    /**
     * Metodo que ira verificar se a biometria de colaborador existe em base de dados
     */
    private void biometricsInfo(EmployeeEntity employee) {
        if (employee.getTemplates() == null) {
            log.info("Template nulo ou vazio");
            return;
        }
        // Each template is stored at most once per employee. When checkIfTemplateExist counts a
        // match above zero the template is skipped, otherwise a new biometrics row links that
        // template to the employee id.
        for (String biometria : employee.getTemplates()) {
            if (employeeBiometricsRepository.
                    checkIfTemplateExist(employee.getId(), biometria) > 0) {
                log.info("Biometria ja cadastrada!!");
                continue;
            }
            log.info("Biometria não existe no banco");
            EmployeeBiometricsEntity novaBiometria = new EmployeeBiometricsEntity();
            novaBiometria.setTemplate(biometria);
            novaBiometria.setEmployeeId(employee.getId());
            employeeBiometricsRepository.save(novaBiometria);
        }
    }

    @Override
    public void updateEmployees() {
        log.info("Iniciando sincronizacao de templates no tallezo...");
        List<EmployeeEntity> employees = repository.findAllWithPis();
        if (employees.isEmpty()) {
            log.info("Lista de colaboradores esta vazia!");
            return;
        }
        log.info("Percorrendo lista de colaboradores com template...");
        // A failed updateUser is only logged. The loop moves on to the next employee, and the
        // caller gets no result telling it that some updates failed.
        for (EmployeeEntity employee : employees) {
            if (tallezoRestClient.updateUser(employee)) {
                log.info("Colaborador atualizado no tallezo com sucesso!");
            } else {
                log.error("Erro ao atualizar colaborador tallezo");
            }
        }
    }

    public TallezoRestClient getTallezoRestClient() {
        return tallezoRestClient;
    }

    public TopdataRepPlusClient getClient() {
        return client;
    }

    /**
     * Supplies the employee repository to BaseService, which this class extends.
     */
    @Override
    public EmployeeRepository getRepository() {
        return repository;
    }

    public EmployeeBiometricsRepository getEmployeeBiometricsRepository() {
        return employeeBiometricsRepository;
    }

    public RepRepository getRepRepository() {
        return repRepository;
    }

}
