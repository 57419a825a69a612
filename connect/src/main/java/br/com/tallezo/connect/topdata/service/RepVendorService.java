/*
 * Pushes the single employer and the employee roster from the local database to every registered
 * REP clock, and polls those clocks for status. sync loads the REPs, takes the first employer and
 * the employees with a PIS, then runs syncRepLocal for each REP on its own pool thread. The
 * employee list is shared by all of those workers. ping follows the same fan-out pattern, calling
 * the private ping(RepEntity) for each REP to refresh its stored device data and report its status
 * to Tallezo. Both public methods block the caller until every worker has ended.
 */
package br.com.tallezo.connect.topdata.service;

import br.com.tallezo.connect.base.service.BaseRepVendorService;
import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.model.dto.StatusSyncDTO;
import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.model.repository.EmployeeBiometricsRepository;
import br.com.tallezo.connect.model.repository.EmployeeRepository;
import br.com.tallezo.connect.model.repository.EmployerRepository;
import br.com.tallezo.connect.model.repository.RepRepository;
import br.com.tallezo.connect.service.BaseService;
import br.com.tallezo.connect.topdata.client.TopdataRepPlusClient;
import br.com.tallezo.connect.topdata.model.dto.InfoRepDTO;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RepVendorService extends BaseService<RepEntity> implements BaseRepVendorService {

	private static final Logger log = LoggerFactory.getLogger(RepVendorService.class);

	private static final String ENVIANDO_FUNCIONARIO_PARA_O_REP = "Enviando colaborador para o REP: ";

	private static final String ENVIANDO_BIOMETRIA_PARA_O_REP = "Enviando BIO para o REP: ";

	@Autowired
	private TopdataRepPlusClient client;

	@Autowired
	private TallezoRestClient tallezoRestClient;

	@Autowired
	private RepRepository repository;

	@Autowired
	private EmployeeRepository employeeRepository;

	@Autowired
	private EmployerRepository employerRepository;

	@Autowired
	private EmployeeBiometricsRepository employeeBiometricsRepository;

	/**
	 * Returns a non-success status with a message when there are no REPs, no employers, no
	 * employees, or the first employer has no id. Otherwise it reports success once all workers
	 * finish, even if individual REPs failed, because syncRepLocal logs and swallows its errors.
	 */
	public StatusSyncDTO sync() {
		List<RepEntity> reps = repository.findAllWithoutTokenAndOnline();
		if(CollectionUtils.isEmpty(reps)) {
			return StatusSyncDTO.builder()
					.message("Nenhum REP Encontrado! :(")
					.build();
		}
		log.info("Foram encontrados " + reps.size() + " relogios");
		log.info("Buscando empregador...");
		List<EmployerEntity> employers = employerRepository.findAll();
		if(CollectionUtils.isEmpty(employers)) {
			return StatusSyncDTO.builder()
					.message("Nenhum Empregador Encontrado! :(")
					.build();
		}
		// Only the first employer returned is used; any further rows are ignored.
		EmployerEntity employer = employers.get(0);
		if(employer != null && employer.getId() != null){
			log.info("Buscando lista de colaboradores...");
			List<EmployeeEntity> employees = employeeRepository.findAllWithPis();
			if(CollectionUtils.isEmpty(employees)) {
				return StatusSyncDTO.builder()
						.message("Nenhum Colaborador Encontrado! :(")
						.build();
			}
			log.info("Total de colaboradores: " + employees.size());
			// The pool is sized to the REP count so every REP can sync at once. The size is never
			// zero, because the empty case returned above.
			ExecutorService executor = Executors.newFixedThreadPool(reps.size());
			for (RepEntity rep : reps) {
				Runnable worker = () -> {
					log.info(Thread.currentThread().getName() + " (Start) message = " + rep.getIp());
					syncRepLocal(employer, employees, rep);
					log.info(Thread.currentThread().getName() + " (End) message = " + rep.getIp());
				};
				executor.execute(worker);
			}
			executor.shutdown();
			// Spins until every worker has finished, so the result is built only after all REPs
			// were attempted.
			while (!executor.isTerminated()) { }

			log.info("Finished all threads");

			return StatusSyncDTO.builder()
					.success(true)
					.message("Sucesso!")
					.build();
		}
		return StatusSyncDTO.builder()
				.message("Empregador nao localizado!")
				.build();
	}

	/**
	 * Sends the employer before the employees. updateEmployer swallows its own errors, so a failed
	 * employer upload does not stop the employee sync. The port and sync date are saved only if
	 * nothing in this sequence throws.
	 */
	private void syncRepLocal(EmployerEntity employer, List<EmployeeEntity> employees, RepEntity rep) {
		try {
			log.info("Realizando Login no REP: "+ rep.getIp());

			updateEmployer(rep, employer);

			syncEmployees(employees, rep);

			rep.setPort(51000);
			rep.setLastSyncDate(new Date());
			save(rep);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Reads the REP's current user list once and reuses it for every PIS lookup, instead of
	 * querying the device per employee.
	 */
	private void syncEmployees(List<EmployeeEntity> employees, RepEntity rep) {
		List<EmployeeEntity> employeesRep = client.getEmployees(rep);
		for (EmployeeEntity employee : employees) {
			employee.setNickname(employee.getNickname());
			// Mutates the shared employee objects, so every REP sees the same normalized password.
			// An empty password becomes null, and "123456" is cut to "1234". The truncation is
			// idempotent, so concurrent workers produce the same value.
			if(StringUtils.isEmpty(employee.getPassword())) {
				employee.setPassword(null);
			} else if(employee.getPassword().length() > 4) {
				employee.setPassword(employee.getPassword().substring(0, 4));
			}

			boolean alreadyExistsEmployeeWithPis = existsByPis(rep, employee.getPis(), employeesRep);

			// Removal needs all three conditions: the employee is fired, is present on this REP,
			// and is not readmitted. Every other case, including a fired employee absent from the
			// REP, goes through addUser.
			if (employee.isFired()  && alreadyExistsEmployeeWithPis && (!isReadimitido(employee.getPis()))) {
				removeEmployees(rep, employee);
				log.info("Removido Colaborador no rep");
			} else {
				addUser(rep, employee);
				log.info("Cadastrando Colaborador no REP");
				// Biometrics are sent only for active employees with at least one non-blank
				// template.
				if( !employee.isFired() && (StringUtils.isNotBlank(employee.getTemplate()) || StringUtils.isNotBlank(employee.getTemplate2()))) {
					updateUserBio(rep, employee);
					log.info("Atualizado Colaborador no rep");
				}
			}
		}
	}

	/**
	 * Returns false only when no REP exists. Otherwise it returns true after all pings finish,
	 * whatever their individual outcomes.
	 */
	public boolean ping() {
		log.info("Iniciando verificação dos REPs");
		List<RepEntity> reps = repository.findAllWithoutToken();
		if(CollectionUtils.isEmpty(reps)) {
			log.warn("Nenhum REP Encontrado! :(");
			return false;
		}

		ExecutorService executor = Executors.newFixedThreadPool(reps.size());
		for (RepEntity rep : reps) {
			Runnable worker = () -> {
				log.info(Thread.currentThread().getName() + " (Start) message = " + rep.getIp());
				ping(rep);
				log.info(Thread.currentThread().getName() + " (End) message = " + rep.getIp());
			};
			executor.execute(worker);
		}
		executor.shutdown();
		while (!executor.isTerminated()) { }

		log.info("Finished all threads");
		return true;
	}

	/**
	 * A reply with a non-blank serial marks the REP online and refreshes its device data. Any
	 * other reply marks it offline. Both branches save locally before reporting to Tallezo. If
	 * getInfo throws, nothing is saved or reported.
	 */
	private void ping(RepEntity rep) {
		try {
			InfoRepDTO info = client.getInfo(rep);
			if(info != null && StringUtils.isNotBlank(info.getSerialNumber())) {
				rep.setSerialNumber(info.getSerialNumber());
				rep.setFwVersion(info.getFwVersion());
				rep.setBiometricModel(info.getBiometricModel());
				rep.setPublicKey(info.getPublicKey());
				rep.setLastCommunicationDate(new Date());
				rep.setStatus(true);
				save(rep);
				tallezoRestClient.updateRepStatus(rep);
			} else {
				rep.setStatus(false);
				save(rep);
				tallezoRestClient.updateRepStatus(rep);
				log.info("Falhou ao Conectar no REP - " + rep.toString());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Errors are logged and swallowed so that syncRepLocal continues on to the employees.
	 */
	private void updateEmployer(RepEntity rep, EmployerEntity employer) {
		try {
			log.info("Enviando empregador para o REP: "+ rep.getIp() +" - " + employer.toString());

			client.saveEmployer(rep, employer);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Any positive count from the repository query counts as readmitted.
	 */
	private boolean isReadimitido(String pis) {
		return employeeRepository.checkIfIsReadmitted(pis) > 0;
	}


	private void addUser(RepEntity rep, EmployeeEntity employee) {
		try {
			log.info(RepVendorService.ENVIANDO_FUNCIONARIO_PARA_O_REP + rep.getIp() + " - " + employee.toString());
			client.createUser(rep, employee);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}


	private void updateUserBio(RepEntity rep, EmployeeEntity employee) {
		try {
			log.info(ENVIANDO_BIOMETRIA_PARA_O_REP + rep.getIp() +" - " + employee.toString());
			client.updateUser(rep, employee);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void removeEmployees(RepEntity rep, EmployeeEntity employee) {
		try {
			log.info(ENVIANDO_FUNCIONARIO_PARA_O_REP + rep.getIp() + " - " + employee.toString());
			client.deleteUser(rep, employee);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * A lookup failure returns false, which sends the employee down the addUser path in
	 * syncEmployees.
	 */
	protected boolean existsByPis(RepEntity rep, String pis, List<EmployeeEntity> employeesRep) {
		try {
			log.info("Verificando Colaborador com PIS: "+ pis + " no REP: " + rep.getIp());
			EmployeeEntity employee = client.getEmployee(rep, pis, employeesRep);
			return employee != null;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	public TopdataRepPlusClient getClient() {
		return client;
	}

	public TallezoRestClient getTallezoRestClient() {
		return tallezoRestClient;
	}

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
}
