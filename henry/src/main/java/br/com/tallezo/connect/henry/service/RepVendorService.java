/*
 * Pushes local employer and employee data out to the Henry REP devices, and checks whether each
 * device is reachable. sync loads the online, token-less REPs, the first stored employer and the
 * employees with a PIS, then runs syncRepLocal on each REP in turn. syncRepLocal logs in, sends
 * the employer, registers or removes each employee, and stamps the REP's last sync date. ping logs
 * into every token-less REP and reports its status, serial number and MAC both locally and to the
 * Tallezo REST service. Every device session comes from HenryManagerService and is disconnected on
 * each exit path.
 */
package br.com.tallezo.connect.henry.service;

import br.com.tallezo.connect.base.service.BaseRepVendorService;
import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.henry.client.HenryManagerService;
import br.com.tallezo.connect.henry.client.HenryRestClient;
import br.com.tallezo.connect.henry.dto.InfoRepDTO;
import br.com.tallezo.connect.model.dto.StatusSyncDTO;
import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.model.repository.EmployeeBiometricsRepository;
import br.com.tallezo.connect.model.repository.EmployeeRepository;
import br.com.tallezo.connect.model.repository.EmployerRepository;
import br.com.tallezo.connect.model.repository.RepRepository;
import br.com.tallezo.connect.service.BaseService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RepVendorService extends BaseService<RepEntity> implements BaseRepVendorService {

	private static final Logger log = LoggerFactory.getLogger(RepVendorService.class);

	@Autowired
	private HenryRestClient client;

	@Autowired
	private RepRepository repository;

	@Autowired
	private EmployeeRepository employeeRepository;

	@Autowired
	private EmployerRepository employerRepository;

	@Autowired
	private EmployeeBiometricsRepository employeeBiometricsRepository;

	@Autowired
	private TallezoRestClient tallezoRestClient;

	/**
	 * Returns a status with only a message when any prerequisite is missing. Otherwise it returns
	 * success after all REPs were attempted, even if some of them failed internally.
	 */
	public StatusSyncDTO sync() {
		List<RepEntity> reps = repository.findAllWithoutTokenAndOnline();
		if (CollectionUtils.isEmpty(reps)) {
			return StatusSyncDTO.builder().message("Nenhum REP Encontrado! :(").build();
		}

		log.info("Foram encontrados " + reps.size() + " relogios");

		log.info("Buscando empregador...");
		List<EmployerEntity> employers = employerRepository.findAll();
		if (CollectionUtils.isEmpty(employers)) {
			return StatusSyncDTO.builder().message("Nenhum Empregador Encontrado! :(").build();
		}

		// Only the first employer in the repository is sent. For example, with two employers
		// stored, the second is never written to any REP.
		EmployerEntity employer = employers.get(0);
		if (employer == null || employer.getId() == null) {
			return StatusSyncDTO.builder().message("Empregador nao localizado!").build();
		}

		log.info("Buscando lista de colaboradores...");
		List<EmployeeEntity> employees = employeeRepository.findAllWithPis();
		if (CollectionUtils.isEmpty(employees)) {
			return StatusSyncDTO.builder().message("Nenhum Colaborador Encontrado! :(").build();
		}
		log.info("Total de colaboradores: " + employees.size());

		for (RepEntity rep : reps) {
			log.info(Thread.currentThread().getName() + " (Start) message = " + rep.getIp());
			// Errors inside syncRepLocal are caught there, so one unreachable REP does not stop
			// the remaining ones.
			syncRepLocal(employer, employees, rep);
			log.info(Thread.currentThread().getName() + " (End) message = " + rep.getIp());
		}

		log.info("Finished all threads");

		return StatusSyncDTO.builder().success(true).message("Sucesso!").build();

	}

	/**
	 * Runs one full sync against a single REP. The order is login, then employer, then employees,
	 * then the stored sync date.
	 */
	private void syncRepLocal(EmployerEntity employer, List<EmployeeEntity> employees, RepEntity rep) {
		HenryManagerService managerService = HenryManagerService.getInstance(rep.getIp(), 3000, 5000);
		try {

			log.info("Realizando Login no REP: " + rep.getIp());
			if (!client.login(rep, managerService)) {
				managerService.disconnect();
				return;
			}

			log.info("Realizando cadastro do empregador:" + employer.toString() + "no REP: " + rep.getIp());
			// The employer is sent before any employees. A failure here is only logged, and the
			// employee step still runs.
			updateEmpregadorREP(rep.getIp(), managerService, employer);


			log.info("Realizando o cadastro de colaboradores.");
			syncEmployees(employees, rep, managerService);

			// The sync date is set once the employee loop ends without throwing. Individual
			// employee failures are already swallowed in the helpers, so they do not prevent it.
			rep.setLastSyncDate(new Date());
			save(rep);

			managerService.disconnect();

		} catch (Exception e) {
			managerService.disconnect();
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Fired employees are deleted from the device. All others are created and then get their
	 * biometric templates. Each call catches its own errors, so the loop continues past a failing
	 * employee.
	 */
	private void syncEmployees(List<EmployeeEntity> employees, RepEntity rep, HenryManagerService managerService) {
		for (EmployeeEntity employee : employees) {
			if (!employee.isFired()) {
				createUser(rep.getIp(), managerService, employee);
				insertBioTemplate(rep.getIp(), managerService, employee);
				log.info("Cadastrando Colaborador no REP");
			} else {
				removeUser(rep.getIp(), managerService, employee);
				log.info("Removido Colaborador no rep");
			}
		}
	}

	/**
	 * Checks every REP without a token, including ones currently marked offline, so a REP can be
	 * switched back to online. Returns false only when there are no REPs.
	 */
	public boolean ping() {
		log.info("Iniciando verificação dos REPs");
		List<RepEntity> reps = repository.findAllWithoutToken();

		if (CollectionUtils.isEmpty(reps)) {
			log.warn("Nenhum REP Encontrado! :(");
			return false;
		}

		for (RepEntity rep : reps) {
			log.info(Thread.currentThread().getName() + " (Start) message = " + rep.getIp());
			ping(rep);
			log.info(Thread.currentThread().getName() + " (End) message = " + rep.getIp());
		}

		log.info("Finished all threads");
		return true;
	}

	private void ping(RepEntity rep) {
		HenryManagerService managerService = HenryManagerService.getInstance(rep.getIp(), 3000, 5000);

		try {
			// A failed login marks the REP offline, both locally and on the remote service.
			if (!client.login(rep, managerService)) {
				rep.setStatus(false);
				save(rep);
				tallezoRestClient.updateRepStatus(rep);
				managerService.disconnect();
				return;
			}

			log.info("Realizado login com sucesso no rep - " + rep.getIp());
			// The online flag is set before the info request, so it is reported even if serial and
			// MAC cannot be read.
			rep.setStatus(true);

			InfoRepDTO info = client.getRepInfo(managerService);
			// Serial, MAC and last communication date are updated only when the device returns a
			// non-blank serial number. Otherwise the previous values stay.
			if (info != null && StringUtils.isNotBlank(info.getNSerie())) {
				rep.setSerialNumber(info.getNSerie());
				rep.setMac(info.getMac());
				rep.setLastCommunicationDate(new Date());
				save(rep);
				tallezoRestClient.updateRepStatus(rep);
				managerService.disconnect();
				log.info("Sucesso!");
				return;
			}

			// This path records the REP as online but leaves its serial, MAC and communication
			// date unchanged.
			tallezoRestClient.updateRepStatus(rep);
			save(rep);
			log.error("Falha ao buscar informações do REP - " + rep.toString());
			managerService.disconnect();
		} catch (Exception e) {
			// An exception here skips the status saves, so the REP keeps the status stored by the
			// previous check.
			log.error(e.getMessage(), e);
			managerService.disconnect();
		}
	}

	/**
	 * This and the next three helpers wrap a single client call, and they log and swallow any
	 * exception instead of propagating it.
	 */
	private void updateEmpregadorREP(String ip, HenryManagerService managerService, EmployerEntity employer) {
		try {
			log.info("Enviando empregador para o REP: " + ip + " - " + employer.toString());
			client.saveEmployer(employer, managerService);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void createUser(String ip, HenryManagerService managerService, EmployeeEntity employee) {
		try {
			log.info("Cadastrando colaborador para o REP: " + ip + " - " + employee.toString());
			client.createUser(employee, managerService);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void insertBioTemplate(String ip, HenryManagerService managerService, EmployeeEntity employee) {
		try {
			log.info("Cadastrando biometria de " + employee.getName() + "para o REP: " + ip);
			client.insertBiometry(employee, managerService);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

	}

	private void removeUser(String ip, HenryManagerService managerService, EmployeeEntity employee) {
		try {
			log.info("Apagando colaborador para o REP: " + ip + " - " + employee.toString());
			client.deleteUser(employee, managerService);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public HenryRestClient getClient() {
		return client;
	}

	/**
	 * Satisfies the base service's repository accessor with the injected RepRepository.
	 */
	@Override
	public RepRepository getRepository() {
		return repository;
	}

	public EmployeeRepository getEmployeeRepository() {
		return employeeRepository;
	}

	public EmployerRepository getEmployerRepository() {
		return employerRepository;
	}

	public EmployeeBiometricsRepository getEmployeeBiometricsRepository() {
		return employeeBiometricsRepository;
	}

	public TallezoRestClient getTallezoRestClient() {
		return tallezoRestClient;
	}

}
