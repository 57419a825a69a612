/*
 * Copies the employee list from the Tallezo REST service into the local store, and reads biometric
 * templates back from the Henry REP devices into it. syncDataBaseEmployees works only between the
 * remote service and the local repository. getEmployeesInfoFromRep logs into each online REP that
 * has no token, one after another, and asks each one for the templates of every employee that has
 * a PIS. Each REP session is opened through HenryManagerService and is disconnected on every exit
 * path of getEmployeesInfo.
 */
package br.com.tallezo.connect.henry.service;

import br.com.tallezo.connect.base.service.BaseEmployeeService;
import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.henry.client.HenryManagerService;
import br.com.tallezo.connect.henry.client.HenryRestClient;
import br.com.tallezo.connect.henry.dto.BiometricTemplateDTO;
import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.model.repository.EmployeeRepository;
import br.com.tallezo.connect.model.repository.RepRepository;
import br.com.tallezo.connect.service.BaseService;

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
	private RepRepository repRepository;

	@Autowired
	private EmployeeRepository repository;

	@Autowired
	private HenryRestClient client;

	/**
	 * Inserts or updates each employee returned by the remote service, matched on its id. Returns
	 * true only when every record was saved.
	 */
	public boolean syncDataBaseEmployees() {
		log.info("Iniciando sincronizacao de colaboradores...");
		List<EmployeeEntity> employees = tallezoRestClient.getAllUsers();

		// A null or empty remote list counts as a failed sync, so nothing is touched locally.
		if (CollectionUtils.isEmpty(employees)) {
			log.info("Lista de colaboradores esta vazia!");
			return false;
		}

		log.info("Percorrendo lista de colaboradores...");
		for (EmployeeEntity employee : employees) {
			try {
				EmployeeEntity entity = getById(employee.getId());
				// Both a null result and an entity without an id are treated as "not stored yet".
				if (entity == null || entity.getId() == null) {
					// New employees get device placeholders: rfid "0", rep code 0 and password
					// "000000".
					employee.setRfid("0");
					employee.setRepCode(0L);
					employee.setPassword("000000");
					log.info("Inserindo Dados do Colaborador:" + employee.toString());
					save(employee);
				} else {
					// Updates copy only name, PIS, bars, fired flag and external id, so the
					// locally held rfid, rep code, password and templates survive the sync.
					entity.setName(employee.getName());
					entity.setPis(employee.getPis());
					entity.setBars(employee.getBars());
					entity.setFired(employee.isFired());
					entity.setExternalId(employee.getExternalId());
					log.info("Atualizando Dados do Colaborador:" + employee.toString());
					save(entity);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				log.info("Nao foi possivel inserir ou alterar colaborador: " + e.getMessage());
				return false;
			}
		}
		log.info("Finalizado sincronizacao de colaboradores!");
		return true;
	}

	/**
	 * Pulls biometric templates from every online REP without a token for all employees that have
	 * a PIS. It returns early, and silently, when either list is empty.
	 */
	public void getEmployeesInfoFromRep() {
		log.info("Iniciando sincronizacao de templates do REP...");
		List<RepEntity> reps = repRepository.findAllWithoutTokenAndOnline();
		if (CollectionUtils.isEmpty(reps)) {
			log.warn("Nenhum REP Encontrado! :(");
			return;
		}

		List<EmployeeEntity> employees = repository.findAllWithPis();
		if (employees.isEmpty()) {
			log.info("Lista de colaboradores está vazia!");
			return;
		}
		log.info("Foram encontrados " + employees.size() + " colaboradores!");
		log.info(employees.toString());

		// REPs are handled one at a time on the calling thread, and the same employee list is
		// passed to each.
		for (RepEntity rep : reps) {
			log.info(Thread.currentThread().getName() + " (Start) message = " + rep.getIp());
			getEmployeesInfo(employees, rep);
			log.info(Thread.currentThread().getName() + " (End) message = " + rep.getIp());
		}

		log.info("Finished all threads");
	}

	/**
	 * Logs into one REP and stores up to two templates per employee. Any exception ends the work
	 * on this REP only.
	 */
	private void getEmployeesInfo(List<EmployeeEntity> employees, RepEntity rep) {
		log.info("Realizando login no REP: " + rep.getIp());
		HenryManagerService managerService = HenryManagerService.getInstance(rep.getIp(), 3000, 5000);
		try {
			// A failed login still disconnects before returning, so the session is released.
			if (!client.login(rep, managerService)) {
				managerService.disconnect();
				return;
			}

			log.info("Percorrendo lista de colaboradores...");
			for (EmployeeEntity employee : employees) {
				log.info(employee.toString());
				BiometricTemplateDTO biometricTemplateDTO = client.findManyBiometry(employee, managerService);

				// Employees with no templates on this device keep whatever templates they already
				// had stored.
				if (!biometricTemplateDTO.isSuccess()) {
					log.info("Colaborador sem biometria cadastrada!");
					continue;
				}

				log.info("Salvando biometria no banco local!!!");
				// The same employee object is reused across REPs. A later REP that also holds
				// templates for this employee overwrites the values saved from an earlier one.
				employee.setTemplate(biometricTemplateDTO.getTemplateBio0());
				employee.setTemplate2(biometricTemplateDTO.getTemplateBio1());
				save(employee);
				log.info("Busca de colaborador completa!!");
			}

			managerService.disconnect();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			managerService.disconnect();
		}
	}

	public TallezoRestClient getTallezoRestClient() {
		return tallezoRestClient;
	}

	public RepRepository getRepRepository() {
		return repRepository;
	}

	/**
	 * Satisfies the base service's repository accessor with the injected EmployeeRepository.
	 */
	@Override
	public EmployeeRepository getRepository() {
		return repository;
	}

	public HenryRestClient getClient() {
		return client;
	}

}
