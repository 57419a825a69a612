/*
 * Pulls every REP from the Tallezo REST client and merges each into local storage. A REP whose id
 * already exists locally has its connection and identity fields overwritten, while an unknown id
 * is saved as given. A missing Firebase token is stored as "", which the RepRepository token
 * queries treat as no token. The boolean result tells the caller whether the whole list went
 * through.
 */
package br.com.tallezo.connect.service;

import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.model.repository.RepRepository;
import br.com.tallezo.connect.model.repository.SyncRepository;
import br.com.tallezo.connect.util.SystemUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class RepService extends BaseService<RepEntity> {

	private final static Logger log = LoggerFactory.getLogger(RepService.class);
	
    @Autowired
    private TallezoRestClient tallezoRestClient;

    @Autowired
    private RepRepository repository;
    
    @Autowired
    private SyncRepository syncRepository;
    
    /**
     * Returns false when the remote list is empty or when any REP fails. A failure stops the loop,
     * so REPs later in the list are not processed in that run.
     */
    public boolean sync(){

    	log.info(SystemUtil.json("Sync", "Iniciando sincronizacao de REPs..."));
    	
        List<RepEntity> reps = tallezoRestClient.getAllReps();

        // An empty remote list counts as a failed sync, not as nothing to do.
        if (CollectionUtils.isEmpty(reps)){

        	log.info(SystemUtil.json("Sync", "Nenhum REP Cadastrado no Tallezo!"));

            return false;
        }
        
        log.info(SystemUtil.json("Sync", reps));
        
        for (RepEntity rep : reps){

            try {
                
            	// The lookup uses the remote id, so the local row and the remote REP share the
            	// same key.
            	RepEntity entity = getById(rep.getId()); 
            	
                // Only ip, login, password, location, serial number and token are copied from the
                // remote REP. Other fields of the local row, such as status and synced, keep their
                // local values.
                if (entity != null && entity.getId() != null){
                	
                    entity.setIp(rep.getIp());
                    entity.setLogin(rep.getLogin());
                    entity.setPassword(rep.getPassword());
                    entity.setLocation(rep.getLocation());
                    entity.setSerialNumber(rep.getSerialNumber());
                    // A null remote token becomes "", so updates and inserts store a missing token
                    // the same way.
                    entity.setFirebaseToken(!StringUtils.isEmpty(rep.getFirebaseToken()) ? rep.getFirebaseToken() : "");

                    save(entity);

                    log.info(SystemUtil.json("Sync - Update,", rep));
                }
                else{
                    
                    // The remote object itself is saved on insert, so its token is normalised
                    // first in the same way as on update.
                    if (StringUtils.isEmpty(rep.getFirebaseToken()))
                        rep.setFirebaseToken("");
                    
                    save(rep);

                    log.info(SystemUtil.json("Sync - Insert", rep));
                }
            }
            catch(Exception e){

                // The REP id goes into the message so that the REP that stopped the sync can be
                // found in the log.
                log.error(SystemUtil.json("Sync", "Erro ao Tentar Sincronizar REP: " + rep.getId() + " - " + e.getMessage()), e);
                
                return false;
            }
        }

        log.info(SystemUtil.json("Sync", "Finalizado sincronizacao de REPs!"));
        
        return true;
    }        
    
    public TallezoRestClient getTallezoRestClient() {
        return tallezoRestClient;
    }

    public RepRepository getRepository() {
        return repository;
    }

	public SyncRepository getSyncRepository() {
		return syncRepository;
	}
}
