/*
 * Keeps a single sync record, read with id 1, that holds the time each kind of synchronisation
 * last succeeded.
 */
package br.com.tallezo.connect.service;

import br.com.tallezo.connect.model.entity.SyncEntity;
import br.com.tallezo.connect.model.repository.SyncRepository;
import br.com.tallezo.connect.util.SystemUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SyncService extends BaseService<SyncEntity> {

	private static final Logger log = LoggerFactory.getLogger(SyncService.class);
	
	@Autowired
	private SyncRepository repository;

	public void update(boolean successSyncRep, boolean successSyncEmployer, boolean successSyncEmployee) {

		// When no record with id 1 exists, a new one is created and saved before any date is set.
		SyncEntity sync = getById(1L);

		if (sync == null) {
			
			sync = new SyncEntity();
			
			save(sync);
		}
		
		// One instant is shared by all flags, so update(true, false, true) gives the REP and
		// employees dates the same value and leaves the employer date as it was.
		Date now = new Date();

		// A false flag leaves the earlier date in place, so a failed sync never clears the last
		// successful time.
		if (successSyncRep) 
			sync.setRepSyncDate(now);
		
		if (successSyncEmployer) 
			sync.setEmployerSyncDate(now);
		
		if (successSyncEmployee) 
			sync.setEmployeesSyncDate(now);
		
		save(sync);
		
		log.info(SystemUtil.json("Sync", sync));
	}

	public SyncRepository getRepository() {
		return repository;
	}

}
