/*
 * Service for alerts that supplies BaseService with its AlertRepository through getRepository, so
 * the inherited operations run on AlertEntity rows.
 */
package br.com.tallezo.connect.service;

import br.com.tallezo.connect.model.entity.AlertEntity;
import br.com.tallezo.connect.model.repository.AlertRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlertService extends BaseService<AlertEntity> {

    @Autowired
    private AlertRepository repository;

    public AlertRepository getRepository() {
        return repository;
    }
}
