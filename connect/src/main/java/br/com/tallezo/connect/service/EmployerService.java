/*
 * Fetches the employer from the Tallezo REST client and stores it through the inherited save,
 * reporting success as a boolean. get() reads the stored employer back as the first row of all().
 * getIssue() forwards straight to the client. The sync repository is held and exposed but not used
 * by these methods.
 */
package br.com.tallezo.connect.service;

import br.com.tallezo.connect.client.TallezoRestClient;
import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.model.entity.IssueEntity;
import br.com.tallezo.connect.model.repository.EmployerRepository;
import br.com.tallezo.connect.model.repository.SyncRepository;
import br.com.tallezo.connect.util.SystemUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EmployerService extends BaseService<EmployerEntity> {

	private final static Logger log = LoggerFactory.getLogger(EmployerService.class);
	
    @Autowired
    private TallezoRestClient tallezoRestClient;
    
    @Autowired
    private EmployerRepository repository;
    
    @Autowired
    private SyncRepository syncRepository;
    
    /**
     * Returns false when the client gives no employer or when saving throws, and true only after
     * the save completes. The caller receives no exception.
     */
    public boolean sync(){

    	log.info(SystemUtil.json("Sync", "Iniciando sincronizacao de Empregador..."));

        EmployerEntity employer = tallezoRestClient.getEmployer();

        // A null result from the client ends the sync before anything is written.
        if (employer == null){
            
        	log.info(SystemUtil.json("Sync", "Empregador esta nulo!"));
            
        	return false;
        }

        try{

        	log.info(SystemUtil.json("Sync - Save", employer));
            save(employer);
            log.info(SystemUtil.json("Sync - Saved", employer));
        }
        catch(Exception e){
            
        	// The stack trace is logged at error level, and a short message is also logged at info
        	// level for the sync log.
        	log.error(e.getMessage(), e);
            log.info(SystemUtil.json("Sync", "Nao foi possivel inserir ou alterar empregador: " + e.getMessage()));
            
            return false;
        }

        log.info(SystemUtil.json("Sync", "Finalizado sincronizacao de empregador!"));

        return true;
    }    
    
    public IssueEntity getIssue(){
        return tallezoRestClient.getIssue();
    }    

    /**
     * Only one employer is expected, so the first element is returned; an empty or null list
     * yields null.
     */
    public EmployerEntity get(){
        
    	List<EmployerEntity> employers = all();
        
        if (!CollectionUtils.isEmpty(employers))
            return employers.get(0);

        return null;
    }    
    
    public TallezoRestClient getTallezoRestClient() {
        return tallezoRestClient;
    }

    public EmployerRepository getRepository() {
        return repository;
    }

	public SyncRepository getSyncRepository() {
		return syncRepository;
	}

}
